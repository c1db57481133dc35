// Stand-in for Play Billing's acknowledge timeout (not served by any registry here).
package a.b.a.a;

public class f0 implements Runnable {
    private final b listener;

    public f0(b listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(t.n);
    }
}
