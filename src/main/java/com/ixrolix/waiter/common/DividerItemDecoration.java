/*
 * Reads the divider drawable once from the theme. getItemOffsets reserves a gap on the right and
 * bottom of each cell, and onDraw paints the drawable into those gaps; both use the same last-row
 * and last-column tests, so the painted strips line up with the gaps. Any layout manager other
 * than a grid counts as one span, which makes every item the last column and leaves only
 * horizontal lines.
 */
package com.ixrolix.waiter.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the theme's list divider below every row but the last. In a grid it also draws one
 * between columns.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        divider = typedArray.getDrawable(0);
        // recycle returns the TypedArray to the pool; the drawable is read out of it first, so it
        // stays usable afterwards.
        typedArray.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        // The intrinsic height sizes both strips, so a vertical divider is as wide as a horizontal
        // one is tall.
        int size = divider.getIntrinsicHeight();
        outRect.set(0, 0, isLastColumn(position, spanCount) ? 0 : size,
                isLastRow(position, spanCount, state.getItemCount()) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int size = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (!isLastRow(position, spanCount, state.getItemCount())) {
                // Starting below the bottom margin puts the strip in the inset from
                // getItemOffsets, which RecyclerView lays out beyond the child's margins.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + size);
                divider.draw(canvas);
            }
            if (!isLastColumn(position, spanCount)) {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + size, child.getBottom());
                divider.draw(canvas);
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        // With 3 spans, positions 2, 5 and 8 leave a remainder of 2, so they end their rows and
        // get no right gap.
        return position % spanCount == spanCount - 1;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // Integer division gives the first position of the final row. With 3 spans and 7 items,
        // 6/3*3 = 6, so only position 6 is last. With 6 items, 5/3*3 = 3, so positions 3 to 5 are.
        return position >= (itemCount - 1) / spanCount * spanCount;
    }
}
