package app.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.logic.ultravolumepro.R;

public final class LayoutAnimationListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ViewGroup container;
    public final BottomSheetDialog dialog;

    public LayoutAnimationListener(ViewGroup container,
                                   BottomSheetDialog dialog) {
        this.container = container;
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int childCount = container.getChildCount();
        long startDelay = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = container.getChildAt(i);
            childAt.setTranslationX((float) (-childAt.getWidth()));
            childAt.setAlpha(0.0f);
            childAt.animate().translationX(0.0f).alpha(1.0f).setStartDelay(startDelay);
            startDelay += 80;
        }
        ViewGroup viewGroup = dialog.findViewById(R.id.bottom_bar_container);
        int childCount2 = viewGroup.getChildCount();
        for (int i2 = 0; i2 < childCount2; i2++) {
            View childAt2 = viewGroup.getChildAt(i2);
            childAt2.setAlpha(0.0f);
            childAt2.animate().alpha(1.0f).setStartDelay(startDelay);
            startDelay += 80;
        }
    }
}
