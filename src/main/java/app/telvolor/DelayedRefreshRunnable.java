package app.telvolor;

/**
 * Posted by show five seconds after opening. Refreshes with force set.
 */
public class DelayedRefreshRunnable implements Runnable {
    public final TelvoLorController presenter;

    public DelayedRefreshRunnable(TelvoLorController telvoLorController) {
        this.presenter = telvoLorController;
    }

    @Override
    public final void run() {
        TelvoLorController.refresh(this.presenter, true);
    }
}
