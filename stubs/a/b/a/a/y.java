// Stand-in for Play Billing's SKU-details timeout (not served by any registry here).
package a.b.a.a;

public class y implements Runnable {
    private final j listener;

    public y(j listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(t.n, null);
    }
}
