/*
 * Task that sets the service's suppressEvents flag back to false whenever it runs; that is all it
 * does.
 */
package app.service.hook;

import com.welvelia.volume.services.MAccessibilityService;

// Clears the service's event suppression flag.
public final class ServiceResetTask implements Runnable {
    public final MAccessibilityService service;

    public ServiceResetTask(MAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.suppressEvents = false;
    }
}
