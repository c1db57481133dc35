package app.service.hook;

import com.welvelia.volume.services.NLService;

// Holds the NLService for its NLService.ListenerHelper callback.
public final class NLServiceCallback implements NLService.ListenerHelper {

    public final NLService service;

    /**
     * Keeps the service so the helper callback can reach it later.
     */
    public NLServiceCallback(NLService service) {
        this.service = service;
    }
}
