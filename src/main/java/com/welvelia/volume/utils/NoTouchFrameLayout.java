package com.welvelia.volume.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Holds a skin preview: every touch is kept from the preview and goes on to the card. */
public class NoTouchFrameLayout extends FrameLayout {

    public NoTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
