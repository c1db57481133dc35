// Stand-in for Play Core's in-app update component (Play Core is not served by any registry here):
// its provider of the update manager.
package a.c.b.c.a.a;

public class u {
    public final g_2 f;

    public u(g_2 module) {
        f = module;
    }
}
