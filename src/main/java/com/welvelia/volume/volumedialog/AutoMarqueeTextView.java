/*
 * Keeps a text view's marquee running while it is attached, and posts a MarqueeRunnable to the
 * view each time its aggregated visibility changes.
 */
package com.welvelia.volume.volumedialog;

import app.dialog.ui.MarqueeRunnable;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoMarqueeTextView extends TextView {

    /**
     * Holds the last visibility value seen, so a repeated report of the same state posts nothing.
     */
    public boolean visible = false;

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // TextView scrolls a marquee only while it is selected or focused, so selection follows
        // attachment.
        setSelected(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSelected(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // at least get one visibility update initially
        onVisibilityAggregated(isVisibleToUser());
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // The superclass method exists only from API 24, so older releases skip that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onVisibilityAggregated(isVisible);
        }
        if (isVisible == visible) {
            return;
        }
        visible = isVisible;
        post(new MarqueeRunnable(this));
    }

}
