// Stand-in for the billing library's log helper (Play Billing is not served by any registry here).
package a.c.b.a.e.d;

import android.util.Log;

public final class a_2 {
    public static void a(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}
