package com.welvelia.volume.volumedialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The volume row slider: a rounded track filled from the bottom (from the left when horizontal)
 * up to the progress. The fill can be a two-colour gradient and can end in a wave.
 */
public class UltraSlider extends View {

    public interface OnChangeListener {
        void onProgressChanged(UltraSlider slider, int progress, boolean fromUser);

        void onStartTrackingTouch(UltraSlider slider);

        void onStopTrackingTouch(UltraSlider slider);
    }

    /**
     * The wave at the fill's edge: height in dp, count waves across the track scaled by
     * frequency, and speed (phase per frame, in turns) when animated.
     */
    public static final class Wave {
        public float height;
        public float speed;
        public float frequency;
        public int count;
        public boolean animate;
    }

    public OnChangeListener onChangeListener;
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Wave wave;
    /**
     * A touch does not jump to its position; only the drag moves the progress.
     */
    public boolean onlySlide;
    /**
     * The thumb's shape: 0 a bar across the track, 1 a dot.
     */
    public int thumbShape;
    /**
     * A touch listener that holds a gesture back (to tell a fling from a drag) gives its start to
     * the touch helper, so a drag handed over later moves from there.
     */
    public boolean touchHelperEnabled = true;
    public final TouchHelper touchHelper = new TouchHelper();

    public final class TouchHelper {
        public boolean onTouchEvent(MotionEvent event) {
            downPosition = position(event);
            downProgress = progress;
            return true;
        }

        public boolean handleEvent(MotionEvent event) {
            return onTouchEvent(event);
        }
    }

    private int min;
    private int max = 100;
    private int progress;
    private boolean horizontal;
    // A growable slider grows by growFactor while touched.
    private boolean growable;
    private float growFactor = 1f;
    // Set on the rows whose panel can open to show more rows.
    private boolean expandable;
    private float thumbSize;
    private int[] gradientColors;
    private float wavePhase;
    private float downPosition;
    private int downProgress;
    private final Path clip = new Path();
    private final Path fill = new Path();

    public UltraSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x33808080);
        progressPaint.setColor(0xff808080);
        thumbPaint.setColor(0);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    public boolean isGrowable() {
        return growable;
    }

    public void setGrowable(boolean growable) {
        this.growable = growable;
    }

    public void setGrowFactor(float growFactor) {
        this.growFactor = growFactor;
    }

    /**
     * For a touch listener that keeps the down and up events: the slider grows as when pressed.
     */
    public void setTouchActive(boolean active) {
        if (growable) {
            animate().scaleX(active ? growFactor : 1f).scaleY(active ? growFactor : 1f);
        }
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public float getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(float thumbSize) {
        this.thumbSize = thumbSize;
        invalidate();
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        invalidate();
    }

    private float fraction() {
        return max > min ? (progress - min) / (float) (max - min) : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) / 2f;
        canvas.drawRoundRect(0f, 0f, w, h, radius, radius, backgroundPaint);
        int[] colors = gradientColors;
        progressPaint.setShader(colors == null || colors.length < 2 ? null : horizontal
                ? new LinearGradient(0f, 0f, w, 0f, colors[0], colors[1], Shader.TileMode.CLAMP)
                : new LinearGradient(0f, h, 0f, 0f, colors[0], colors[1], Shader.TileMode.CLAMP));
        // The fill's edge: its x when horizontal, its y otherwise.
        float edge = horizontal ? w * fraction() : h * (1f - fraction());
        float breadth = horizontal ? h : w;
        fill.reset();
        if (horizontal) {
            fill.moveTo(0f, 0f);
        } else {
            fill.moveTo(0f, h);
        }
        Wave wv = wave;
        float density = getResources().getDisplayMetrics().density;
        int steps = wv == null ? 1 : 24;
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            float offset = wv == null ? 0f : wv.height * density * (float) Math.sin(
                    2 * Math.PI * (wv.count * wv.frequency * t + wavePhase));
            if (horizontal) {
                fill.lineTo(edge + offset, t * breadth);
            } else {
                fill.lineTo(t * breadth, edge + offset);
            }
        }
        if (horizontal) {
            fill.lineTo(0f, h);
        } else {
            fill.lineTo(w, h);
        }
        fill.close();
        canvas.save();
        clip.reset();
        clip.addRoundRect(0f, 0f, w, h, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawPath(fill, progressPaint);
        if (thumbSize > 0f) {
            // A bar across the track (or a dot) just inside the fill's edge.
            float inset = breadth / 4f;
            if (thumbShape == 1) {
                canvas.drawCircle(horizontal ? edge - thumbSize * 2 : w / 2f, horizontal ? h / 2f : edge + thumbSize * 2,
                        thumbSize, thumbPaint);
            } else if (horizontal) {
                canvas.drawRoundRect(edge - thumbSize * 2, inset, edge - thumbSize, h - inset,
                        thumbSize / 2, thumbSize / 2, thumbPaint);
            } else {
                canvas.drawRoundRect(inset, edge + thumbSize, w - inset, edge + thumbSize * 2,
                        thumbSize / 2, thumbSize / 2, thumbPaint);
            }
        }
        canvas.restore();
        if (wv != null && wv.animate) {
            wavePhase += wv.speed;
            postInvalidateOnAnimation();
        }
    }

    private float position(MotionEvent event) {
        return horizontal ? event.getX() : event.getY();
    }

    // Progress units per pixel of drag; negative when vertical, where up raises the level.
    private float unitsPerPixel() {
        float length = horizontal ? getWidth() : getHeight();
        float units = length > 0 ? (max - min) / length : 0f;
        return horizontal ? units : -units;
    }

    private void setProgressFromUser(int value) {
        int old = progress;
        setProgress(value);
        if (progress != old && onChangeListener != null) {
            onChangeListener.onProgressChanged(this, progress, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (growable) {
                    animate().scaleX(growFactor).scaleY(growFactor).setDuration(100);
                }
                downPosition = position(event);
                downProgress = progress;
                if (onChangeListener != null) {
                    onChangeListener.onStartTrackingTouch(this);
                }
                if (!onlySlide) {
                    float length = horizontal ? getWidth() : getHeight();
                    float f = length > 0 ? downPosition / length : 0f;
                    downProgress = Math.round(min + (max - min) * (horizontal ? f : 1f - f));
                    setProgressFromUser(downProgress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressFromUser(Math.round(downProgress
                        + (position(event) - downPosition) * unitsPerPixel()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (growable) {
                    animate().scaleX(1f).scaleY(1f).setDuration(100);
                }
                if (onChangeListener != null) {
                    onChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }
}
