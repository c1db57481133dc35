// Stand-in for Play Core's AppUpdateManager (Play Core is not served by any registry here): the
// update check answers that no update is available, so no flow starts and nothing installs.
package a.c.b.c.a.a;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class b {
    /** getAppUpdateInfo */
    public Task a() {
        return new Task(new a_2());
    }

    /** startUpdateFlowForResult: there is no update to start. */
    public boolean b(a_2 info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }

    /** registerListener: no install ever reports a state. */
    public void c(a.c.b.c.a.f.a_2 listener) {
    }

    /** completeUpdate: nothing was downloaded. */
    public void d() {
    }
}
