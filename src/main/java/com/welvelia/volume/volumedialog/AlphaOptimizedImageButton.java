/*
 * Returning false from hasOverlappingRendering makes the platform apply view alpha to each draw
 * call, so the background and icon may show through each other.
 */
package com.welvelia.volume.volumedialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

// An ImageButton that fades without an offscreen layer.
public class AlphaOptimizedImageButton extends ImageButton {

    public AlphaOptimizedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
