/*
 * A Runnable that animates the IosSkinView row content back to full vertical scale over 150 ms
 * with an ease-out curve.
 */
package app.volume.dialog;

import app.dialog.ui.Interpolators;

public final class ScaleYResetRunnable implements Runnable {
    public final IosSkinView owner;

    public ScaleYResetRunnable(IosSkinView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        IosVolumeRowView row = IosSkinView.getRow(owner);
        // No start() call is needed, because a ViewPropertyAnimator begins on its own at the next
        // frame.
        row.contentView.animate().scaleY(1f).setInterpolator(Interpolators.EASE_OUT).setDuration(150);
    }
}
