// Stand-in for Play Core's InstallStateUpdatedListener (Play Core is not served by any registry here).
package a.c.b.c.a.f;

public interface a_2 {
    void a(Object state);
}
