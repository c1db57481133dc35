package app.ui.motion;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.cardview.widget.CardView;

// Derives the offset and corner arguments of CardMotionAnimator from the given sizes.
// Bits of defaultsMask select defaults for the elevations, the duration and the interpolator.
public final class CardExpandAnimation extends CardMotionAnimator {

    private static final long DEFAULT_DURATION_MS = 300L;

    public CardExpandAnimation(
            CardView card,
            float expandedWidth,
            float expandedHeight,
            float collapsedHeight,
            float offsetX,
            float offsetY,
            float startElevation,
            float endElevation,
            long duration,
            TimeInterpolator interpolator,
            int defaultsMask) {
        // Example: expandedWidth 300, expandedHeight 100, collapsedHeight 60 and both offsets 0
        // give derived offsets 100 and 120 and halves 150 and 50. Any set bit in defaultsMask wins
        // over the matching argument.
        super(card, expandedWidth, expandedHeight,
                expandedWidth,
                collapsedHeight,
                offsetX, offsetY,
                (expandedWidth - expandedHeight) / 2f + offsetX,
                (expandedWidth - collapsedHeight) / 2f + offsetY,
                expandedWidth / 2f,
                expandedHeight / 2f,
                (defaultsMask & 0x40) != 0 ? -1f : startElevation,
                (defaultsMask & 0x80) != 0 ? -1f : endElevation,
                false,
                (defaultsMask & 0x100) != 0 ? DEFAULT_DURATION_MS : duration,
                (defaultsMask & 0x200) != 0
                        ? new AccelerateDecelerateInterpolator()
                        : interpolator);
    }
}
