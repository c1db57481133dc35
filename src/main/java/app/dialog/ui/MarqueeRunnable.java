/*
 * Task that sets the ellipsize mode from the text view's visible flag: a scrolling marquee while
 * visible, a trailing ellipsis otherwise. The flag is read when the task runs, not when it is
 * created.
 */
package app.dialog.ui;

import android.text.TextUtils;

import com.welvelia.volume.volumedialog.AutoMarqueeTextView;

// Switches the text view between marquee and end ellipsizing.
public final class MarqueeRunnable implements Runnable {
    public final AutoMarqueeTextView textView;

    public MarqueeRunnable(AutoMarqueeTextView textView) {
        this.textView = textView;
    }

    @Override
    public void run() {
        if (textView.visible) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
