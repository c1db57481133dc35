// Stand-in for Play Billing's purchase-history timeout (not served by any registry here).
package a.b.a.a;

public class b0 implements Runnable {
    private final h_2 listener;

    public b0(h_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(t.n, null);
    }
}
