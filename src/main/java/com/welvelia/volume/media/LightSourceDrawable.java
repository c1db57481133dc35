/*
 * Keeps the pressed state from the drawable state set and runs one animation at a time over
 * rippleData. A press plays a 300 ms set: growth from 0 to 1 and alpha from its current value to
 * 1. A release plays a 200 ms alpha fall to 0 with an end listener. draw reads rippleData and the
 * highlight colour set by IlluminationDrawable to paint the circle.
 */
package com.welvelia.volume.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.media.notify.RippleAlphaListener;
import app.media.notify.RippleAlphaUpdater;
import app.media.notify.RippleData;
import app.media.notify.RippleEndListener;
import app.media.notify.RippleRadiusListener;

/**
 * A media card action button's background: a press lights a circle in the card's highlight
 * colour at the touch point that grows over the button; the release fades it out.
 */
public class LightSourceDrawable extends Drawable {
    // Position of the light, its alpha (0 to 1), its growth (0 to 1), radius range, and the
    // strongest alpha the light reaches.
    public final RippleData rippleData = new RippleData(0f, 0f, 0f, 0f, 0f, 0f, 0.3f);
    public Animator rippleAnimation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pressed;

    public void setHighlightColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Without true the framework never calls onStateChange, so presses would not start the
        // light.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) nowPressed = true;
        }
        // An unchanged pressed flag, as on a focus change, returns false and leaves the running
        // animation alone.
        if (nowPressed == pressed) return false;
        pressed = nowPressed;
        if (rippleAnimation != null) rippleAnimation.cancel();
        if (pressed) {
            ValueAnimator radius = ValueAnimator.ofFloat(0f, 1f);
            radius.addUpdateListener(new RippleRadiusListener(this));
            // Starting from the current alpha lets a quick re-press rise from the fading level
            // instead of jumping.
            ValueAnimator alpha = ValueAnimator.ofFloat(rippleData.alpha, 1f);
            alpha.addUpdateListener(new RippleAlphaListener(this));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(radius, alpha);
            set.setDuration(300);
            rippleAnimation = set;
        } else {
            ValueAnimator alpha = ValueAnimator.ofFloat(rippleData.alpha, 0f);
            alpha.addUpdateListener(new RippleAlphaUpdater(this));
            alpha.addListener(new RippleEndListener(this));
            alpha.setDuration(200);
            rippleAnimation = alpha;
        }
        rippleAnimation.start();
        return true;
    }

    @Override
    public void setHotspot(float x, float y) {
        rippleData.x = x;
        rippleData.y = y;
    }

    /**
     * Example: bounds of 300 by 400 give a maxSize of 500.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        // Grown fully, the light reaches every corner from any touch point.
        rippleData.maxSize = (float) Math.hypot(bounds.width(), bounds.height());
    }

    @Override
    public void draw(Canvas canvas) {
        RippleData r = rippleData;
        if (r.alpha <= 0f) return;
        int color = paint.getColor();
        // For alpha 1 and highlight 0.3, 255 × 0.3 = 76.5, which truncates to 76.
        paint.setAlpha((int) (255 * r.alpha * r.highlight));
        canvas.drawCircle(r.x, r.y, r.minSize + (r.maxSize - r.minSize) * r.progress, paint);
        // setColor resets the alpha that setAlpha changed, so the next draw starts from the
        // highlight colour's own alpha.
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
