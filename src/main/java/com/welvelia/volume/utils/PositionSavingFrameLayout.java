package com.welvelia.volume.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.logic.ultravolumepro.R;

public class PositionSavingFrameLayout extends FrameLayout {

    public FlowLayout flowLayout;

    public PositionSavingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        flowLayout = findViewById(R.id.volume_dialog_rows);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reads the row count the FlowLayout set while it was laid out by super.onLayout.
        boolean secondRow = flowLayout.getRowCount() > 1;
        if (secondRow) {
            // Shift down by half a row so the wrapped rows stay centred
            int height = flowLayout.getChildAt(0).getHeight();
            // For example, rows 48 high with 8 spacing give (48 + 8) / 2 = 28 pixels.
            int offset = (height + flowLayout.getLineSpacing()) / 2;
            setTop(mTop + offset);
            setBottom(mBottom + offset);
        }
    }
}
