// Stand-in for the ads SDK's log helper that R8 moved to f.p.m (the ads SDK is not served by any
// registry here): logs an error.
package f.p;

import android.util.Log;

public final class m {
    public static void O(String msg, Throwable error) {
        Log.e("Ads", msg, error);
    }
}
