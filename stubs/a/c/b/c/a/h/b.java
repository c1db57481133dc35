// Stand-in for Play Core's OnSuccessListener (Play Core is not served by any registry here).
package a.c.b.c.a.h;

public interface b {
    void b(Object result);
}
