/*
 * Paints one rounded rectangle over its bounds with paint, and on each new tint starts a 333 ms
 * fade whose update listener gets the start colour, the previous highlight and the new one.
 * Registered button backgrounds are held in lightSources, and each receives the current
 * highlightColor when it is added. Only one fade runs at a time, since a new tint cancels the one
 * in progress.
 */
package com.welvelia.volume.media;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.media.notify.IlluminationEndListener;
import app.media.notify.IlluminationUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The media card's background: its bounds with rounded corners, filled with the card's tint.
 * A new tint fades in, and the highlight colour derived from it passes to the light sources: the
 * backgrounds of the card's action buttons.
 */
public class IlluminationDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    public int backgroundColor;
    public int highlightColor;
    public Animator backgroundAnimation;
    public final List<LightSourceDrawable> lightSources = new ArrayList<>();

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public void registerLightSource(View view) {
        // Views whose background is not a LightSourceDrawable are skipped, and the list does not
        // check for duplicates.
        if (view.getBackground() instanceof LightSourceDrawable) {
            LightSourceDrawable light = (LightSourceDrawable) view.getBackground();
            light.setHighlightColor(highlightColor);
            lightSources.add(light);
        }
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (backgroundAnimation != null) backgroundAnimation.cancel();
        // The fade starts from whatever colour the paint holds now, not from backgroundColor.
        int fromColor = paint.getColor();
        // A null tint gives 0, which is a fully transparent target.
        backgroundColor = tint == null ? 0 : tint.getDefaultColor();
        // The buttons light up in the background colour brightened.
        int highlight = ColorUtils.blendARGB(backgroundColor, Color.WHITE, 0.4f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(333);
        // Example: a background of 0xFF000000 blended 40% toward white gives 0xFF666666 (each
        // channel 0.6×0 + 0.4×255 = 102). The highlightColor field itself is not changed here.
        animator.addUpdateListener(new IlluminationUpdateListener(this, fromColor, highlightColor, highlight));
        animator.addListener(new IlluminationEndListener(this));
        backgroundAnimation = animator;
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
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
