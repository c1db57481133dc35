package com.welvelia.volume.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.logic.ultravolumepro.R;

public class PositionSavingLinearLayout extends LinearLayout {

    public FlowLayout flowLayout;
    public int[] savedPositions;
    public boolean positionSaved;

    public PositionSavingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void updateSavedPositions() {
        // Sized from the child count when inflated and on each added view. Entries are indexed by
        // absolute child index.
        savedPositions = new int[getChildCount()];
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        flowLayout = findViewById(R.id.volume_dialog_rows);
        updateSavedPositions();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        boolean secondRow = flowLayout.getRowCount() > 1;
        if (secondRow) {
            // Shift down by half a row so the wrapped rows stay centred
            int height = flowLayout.getChildAt(0).getHeight();
            int offset = (height + flowLayout.getLineSpacing()) / 2;
            setTop(mTop + offset);
            setBottom(mBottom + offset);
        }
        // A changed layout that is back to one row clears the saved state, so the next pass
        // records fresh positions.
        if (changed && !secondRow) {
            positionSaved = false;
        }
        // Children after the rows keep the positions they had with a single row
        if (!positionSaved) {
            int startIndex = indexOfChild((View) flowLayout.getParent()) + 1;
            for (int i = startIndex; i < getChildCount(); i++) {
                // Tops are recorded on the first pass after a reset, even when that pass already
                // has two rows.
                savedPositions[i] = getChildAt(i).getTop();
            }
            positionSaved = true;
        } else if (secondRow) {
            int startIndex = indexOfChild((View) flowLayout.getParent()) + 1;
            for (int i = startIndex; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Restores each recorded top, so the block shift above moves these children while
                // the rows sit lower.
                child.layout(child.getLeft(), savedPositions[i], child.getRight(), savedPositions[i] + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Null until onFinishInflate, so views added during inflation skip the resize.
        if (savedPositions != null) {
            updateSavedPositions();
        }
    }
}
