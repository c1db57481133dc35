// Stand-in for Play Core's AppUpdateOptions (Play Core is not served by any registry here).
package a.c.b.c.a.a;

public class c {
    /** defaultOptions(updateType) */
    public static c c(int updateType) {
        return new c();
    }
}
