/*
 * Shows an expand or collapse arrow. onFinishInflate sets the starting image, and each real change
 * through setExpanded loads a fresh animated drawable and starts it.
 */
package com.welvelia.volume.volumedialog;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.util.AttributeSet;

import com.logic.ultravolumepro.R;

public class ExpandableIndicator extends AlphaOptimizedImageButton {

    public boolean expanded;

    public ExpandableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setImageResource(expanded ? R.drawable.ic_volume_collapse_animation : R.drawable.ic_volume_expand_animation);
    }

    public void setExpanded(boolean expanded) {
        // Setting the state it already has returns early, so the animation does not replay.
        if (expanded == this.expanded) {
            return;
        }
        this.expanded = expanded;
        final int res = !expanded ? R.drawable.ic_volume_collapse_animation
                : R.drawable.ic_volume_expand_animation;
        // The resource is cast to AnimatedVectorDrawable, so both resources must be animated
        // vectors.
        final AnimatedVectorDrawable image = (AnimatedVectorDrawable) getContext().getDrawable(res);
        setImageDrawable(image);
        image.start();
    }
}
