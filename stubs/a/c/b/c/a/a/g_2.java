// Stand-in for Play Core's in-app update module (Play Core is not served by any registry here): it
// gives the update manager.
package a.c.b.c.a.a;

import android.content.Context;

public class g_2 {
    public g_2(Context context) {
    }

    public b a() {
        return new b();
    }
}
