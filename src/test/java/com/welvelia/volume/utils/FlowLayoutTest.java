/*
 * Robolectric tests of FlowLayout's row wrapping and of PositionSavingLinearLayout's child order.
 * Each test builds views in code, measures them with an at-most width and an unspecified height,
 * lays them out, and checks row counts, heights and child positions. Every child is 50 px high, so
 * each expected number follows by simple sums.
 */
package com.welvelia.volume.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.logic.ultravolumepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private static FlowLayout layoutWithChildren(int count, int childWidth) {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < count; i++) {
            View child = new View(flow.getContext());
            flow.addView(child, new ViewGroup.MarginLayoutParams(childWidth, 50));
        }
        return flow;
    }

    /**
     * AT_MOST caps the width the rows may use, and UNSPECIFIED lets the height grow to fit every
     * row; layout then uses the measured height.
     */
    private static void measureAndLayout(FlowLayout flow, int width) {
        flow.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, width, flow.getMeasuredHeight());
    }

    @Test
    public void wrapsRowsWhenWrappingIsOn() {
        FlowLayout flow = layoutWithChildren(3, 100);
        flow.setSingleLine(false);
        flow.setLineSpacing(10);
        // Three 100 px children in 250 px: two fit (200), and the third wraps onto a second row.
        measureAndLayout(flow, 250);

        assertEquals(2, flow.getRowCount());
        // 50 for the first row, plus 10 spacing, plus 50 for the second row.
        assertEquals(110, flow.getMeasuredHeight());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(60, flow.getChildAt(2).getTop());
    }

    @Test
    public void keepsOneRowByDefault() {
        FlowLayout flow = layoutWithChildren(3, 100);
        measureAndLayout(flow, 250);

        assertEquals(1, flow.getRowCount());
        assertEquals(50, flow.getMeasuredHeight());
        // With no wrapping the third child sits at 200 even though its right edge, 300, passes the
        // 250 limit.
        assertEquals(200, flow.getChildAt(2).getLeft());
    }

    /** The position-saving layout lays out with the rows' container as its third child. */
    @Test
    public void positionSavingLayoutTakesTheRowsAfterOtherChildren() {
        PositionSavingLinearLayout layout = new PositionSavingLinearLayout(RuntimeEnvironment.getApplication(), null);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(100, 20));
        layout.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(100, 20));
        FlowLayout flow = layoutWithChildren(2, 100);
        flow.setId(R.id.volume_dialog_rows);
        FrameLayout rows = new FrameLayout(layout.getContext());
        rows.addView(flow);
        layout.addView(rows);
        // Children of 20 px, 20 px, the rows, then 20 px: the rows sit third of four.
        layout.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(100, 20));
        // As the inflater does once the children are in.
        layout.onFinishInflate();
        layout.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 250, layout.getMeasuredHeight());

        // 20 + 20 for the first two children, plus 50 for the one row of two 100 px children in
        // 250 px, gives 90.
        assertEquals(90, layout.getChildAt(3).getTop());
    }
}
