/*
 * Sets a ListView's width from its widest row before normal ListView measuring runs. When the
 * parent leaves the width open or gives only a maximum, every adapter row is measured
 * unconstrained. Horizontal padding is added, the result is capped at the maximum, and it is
 * passed on as an exact width. An exact width from the parent, or a list with no adapter, is
 * measured as a plain ListView.
 */
package com.google.android.voicesearch.actioneditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list shown as one column as wide as its widest row, so that it can size a popup that wraps
 * it. A plain ListView measures only its first row for its width.
 */
public class ColumnListView extends ListView {

    public ColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY && getAdapter() != null) {
            int width = measureWidestRow() + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            // Example: widest row 180, padding 8 on each side, AT_MOST 150. That gives 196, capped
            // to 150, passed on as EXACTLY 150.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Measures every row at its natural size, reusing one row view per view type.
     */
    private int measureWidestRow() {
        ListAdapter adapter = getAdapter();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Keeps one recycled view per view type. Rows whose type is negative (ignored types) get
        // no convert view and are not kept. Every row's type must be below getViewTypeCount.
        View[] rows = new View[adapter.getViewTypeCount()];
        int widest = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int type = adapter.getItemViewType(i);
            View row = adapter.getView(i, type >= 0 ? rows[type] : null, this);
            if (type >= 0) {
                rows[type] = row;
            }
            // Rows inflated without a parent may have no layout params, and measuring them could
            // fail. They get the list's default params first.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(generateDefaultLayoutParams());
            }
            // Every row is measured on every measure pass, so the cost grows with getCount.
            row.measure(unspecified, unspecified);
            widest = Math.max(widest, row.getMeasuredWidth());
        }
        return widest;
    }
}
