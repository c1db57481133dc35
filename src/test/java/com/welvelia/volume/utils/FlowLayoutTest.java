package com.welvelia.volume.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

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
        measureAndLayout(flow, 250);

        assertEquals(2, flow.getRowCount());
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
        assertEquals(200, flow.getChildAt(2).getLeft());
    }
}
