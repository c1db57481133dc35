package com.welvelia.volume.utils;

import app.ui.attrs.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places children left to right, in reverse order for RTL, wrapping onto new rows unless
 * singleLine is set. rowCount is refreshed on every layout.
 */
public class FlowLayout extends ViewGroup {

    public int rowCount;
    public boolean singleLine;
    public int lineSpacing;
    public int itemSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.flowLayoutAttrs, 0, 0);
        // Wrapping is off unless the attribute turns it on.
        singleLine = ta.getBoolean(2, true);
        lineSpacing = ta.getDimensionPixelSize(1, 0);
        itemSpacing = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    public int getItemSpacing() {
        return this.itemSpacing;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            this.rowCount = 0;
            return;
        }
        // rowCount is read by the enclosing position-saving layouts right after their
        // super.onLayout, so it must be set before this method returns.
        this.rowCount = 1;
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int paddingStart = isRtl ? getPaddingRight() : getPaddingLeft();
        int paddingTop = getPaddingTop();
        int width = r - l;
        // Bottom edge of the last laid out child; a wrapped row starts below it
        int lastChildBottom = paddingTop;
        int curX = paddingStart;
        int curY = paddingTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childLeftMargin = 0;
                int childRightMargin = 0;
                LayoutParams childLp = child.getLayoutParams();
                if (childLp instanceof MarginLayoutParams) {
                    childLeftMargin = ((MarginLayoutParams) childLp).getMarginStart();
                    childRightMargin = ((MarginLayoutParams) childLp).getMarginEnd();
                }
                int childX = curX + childLeftMargin;
                int endChild = child.getMeasuredWidth() + childX;
                if (!this.singleLine) {
                    // Wrap test is against the width less the end padding, as in onMeasure. For
                    // example, at curX 8 with start margin 4, a child 100 wide ends at 112 and
                    // wraps when width less that padding is below 112.
                    if (endChild > width - (isRtl ? getPaddingLeft() : getPaddingRight())) {
                        curY = this.lineSpacing + lastChildBottom;
                        this.rowCount++;
                        curX = paddingStart;
                    }
                }
                int childStart = curX + childLeftMargin;
                int endX = child.getMeasuredWidth() + childStart;
                int endY = child.getMeasuredHeight() + curY;
                if (this.rowCount > 1) {
                    if (isRtl) {
                        child.layout(childStart, curY, endX, endY);
                    } else {
                        child.layout(width - endX, curY, (width - curX) - childLeftMargin, endY);
                    }
                } else if (isRtl) {
                    child.layout(width - endX, curY, (width - curX) - childLeftMargin, endY);
                } else {
                    child.layout(childStart, curY, endX, endY);
                }
                lastChildBottom = endY;
                // Advance past the child, its two margins and the item spacing. With 100 wide,
                // margins 4 and 4 and spacing 8, curX moves by 116.
                curX += child.getMeasuredWidth() + childLeftMargin + childRightMargin + this.itemSpacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // AT_MOST and EXACTLY use the given size. UNSPECIFIED gives Integer.MAX_VALUE, so nothing
        // ever wraps.
        int widthSize = (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.EXACTLY) ? widthSpecSize : Integer.MAX_VALUE;
        int currentX = getPaddingLeft();
        int currentY = getPaddingTop();
        // Bottom edge of the last measured child; a wrapped row starts below it
        int lastChildBottom = currentY;
        int widthToUse = widthSize - getPaddingRight();
        int maxLineX = 0;
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childLeftMargin = 0;
                int childRightMargin = 0;
                LayoutParams childLp = child.getLayoutParams();
                if (childLp instanceof MarginLayoutParams) {
                    childLeftMargin = ((MarginLayoutParams) childLp).leftMargin;
                    childRightMargin = ((MarginLayoutParams) childLp).rightMargin;
                }
                if ((currentX + childLeftMargin) + child.getMeasuredWidth() > widthToUse) {
                    if (!this.singleLine) {
                        currentX = getPaddingLeft();
                        currentY = this.lineSpacing + lastChildBottom;
                    }
                }
                int childLeft = currentX + childLeftMargin;
                int childRight = childLeft + child.getMeasuredWidth();
                lastChildBottom = currentY + child.getMeasuredHeight();
                if (childRight > maxLineX) {
                    maxLineX = childRight;
                }
                currentX += child.getMeasuredWidth() + childLeftMargin + childRightMargin + this.itemSpacing;
                if (j == getChildCount() - 1) {
                    // Only the last child's right margin is counted in the width. Earlier
                    // children's margins fall inside the row.
                    maxLineX += childRightMargin;
                }
            }
        }
        // Width is the farthest child right edge plus right padding. With no visible children it
        // is just the right padding, and the height is top plus bottom padding.
        setMeasuredDimension(maxLineX + getPaddingRight(), lastChildBottom + getPaddingBottom());
    }
}
