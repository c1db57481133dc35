// Stand-in for Play Core's shared helper (Play Core is not served by any registry here): the cached
// in-app update component and the precondition check the app's inlined factory code calls.
package a.c.b.b;

import a.c.b.c.a.a.u;

public final class a_2 {
    public static u a_5;

    public static void t(Object module, Class<?> type) {
    }
}
