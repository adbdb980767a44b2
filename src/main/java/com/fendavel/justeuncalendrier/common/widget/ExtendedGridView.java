/*
 * Makes a GridView take the height of all its rows instead of scrolling on its own.
 */
package com.fendavel.justeuncalendrier.common.widget;

import android.content.Context;
import android.widget.GridView;

/**
 * GridView that measures to the full height of its rows, for use inside a scrolling layout.
 */
public class ExtendedGridView extends GridView {

    public ExtendedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, as its top two bits hold the mode; with
        // AT_MOST the grid measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
