/*
 * Clips every child to a rounded path. The path can be narrowed to a locked width or height,
 * anchored right in RTL, or reduced to a centred band. The setters only store values. drawChild
 * rebuilds outlinePath from them on each child draw, clips the canvas to that path, and then
 * invalidates the outline given by FrameOutlineProvider.
 */
package com.welvelia.volume.volumedialog;

import app.dialog.ui.ClipDrawer;
import app.dialog.ui.FrameOutlineProvider;
import app.dialog.ui.OutlineClipView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class OutlineFrameClipView extends FrameLayout implements OutlineClipView {

    public final Path outlinePath = new Path();
    public float roundness;

    /**
     * A value of -1 means unlocked, so the clip spans the full width or height.
     */
    public int lockedWidth = -1;
    public int lockedHeight = -1;

    public boolean dummyRtl;
    public boolean centerLayout;

    public OutlineFrameClipView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The layout draws no content of its own, but its children still go through drawChild.
        setWillNotDraw(true);
        setOutlineProvider(new FrameOutlineProvider(this));
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        if (centerLayout) {
            // Centred mode clips to a band 2 × roundness wide around the middle; for example,
            // width 200 and roundness 24 give 76 to 124. Here a size must be above zero to count.
            // If neither size is, ClipDrawer.draw is not called and outlinePath keeps its earlier
            // contents.
            if (lockedWidth > 0) {
                ClipDrawer.draw((int) (getWidth() / 2 - roundness), 0, (int) (getWidth() / 2 + roundness),
                        getHeight(), roundness, outlinePath);
            } else if (lockedHeight > 0) {
                ClipDrawer.draw(0, (int) (getHeight() / 2 - roundness), getWidth(),
                        (int) (getHeight() / 2 + roundness), roundness, outlinePath);
            }
        } else {
            int clipLeft = 0;
            if (dummyRtl && lockedWidth >= 0) {
                // In RTL a locked clip is anchored to the right edge. For example, width 300 and
                // lockedWidth 120 clip from 180 to 300.
                clipLeft = getWidth() - lockedWidth;
            }
            // Without RTL, a locked width clips from 0; for example, lockedWidth 120 gives 0 to
            // 120. An unlocked height keeps the full height.
            int clipRight = lockedWidth < 0 || dummyRtl ? getWidth() : lockedWidth;
            int clipBottom = lockedHeight < 0 ? getHeight() : lockedHeight;
            ClipDrawer.draw(clipLeft, 0, clipRight, clipBottom, roundness, outlinePath);
        }
        canvas.clipPath(outlinePath);
        final boolean invalidate = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        // This runs after every child draw, so the outline is recomputed from the current values.
        invalidateOutline();
        return invalidate;
    }

    public boolean getCenterLayout() {
        return centerLayout;
    }

    public int getLockedHeight() {
        return lockedHeight;
    }

    public int getLockedWidth() {
        return lockedWidth;
    }

    public float getRoundness() {
        return roundness;
    }

    public void setCenterLayout(boolean value) {
        centerLayout = value;
    }

    @Override
    public void setDummyRtl(boolean value) {
        dummyRtl = value;
    }

    @Override
    public void setLockedHeight(int value) {
        lockedHeight = value;
    }

    @Override
    public void setLockedWidth(int value) {
        lockedWidth = value;
    }

    @Override
    public void setRoundness(float value) {
        roundness = value;
    }

}
