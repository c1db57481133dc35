// Stand-in for Play Core's AppUpdateInfo (Play Core is not served by any registry here): no update
// is available.
package a.c.b.c.a.a;

import android.app.PendingIntent;

public class a_2 {
    /** updateAvailability: 1 = UPDATE_NOT_AVAILABLE */
    public int o() {
        return 1;
    }

    /** The flow intent for the given options: none. */
    public PendingIntent j(c options) {
        return null;
    }
}
