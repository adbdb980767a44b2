/*
 * Switches which of two year views in a widget's RemoteViews is visible, comparing the widget's
 * pixel width with a dp threshold converted through the system display density.
 */
package com.fendavel.justeuncalendrier.common;

import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.fendavel.justeuncalendrier.R;

/**
 * Adapts the widget header to the widget width: a narrow widget shows the year on its own line
 * (widgetYear2) under the buttons, a wide one shows it between them (widgetYear).
 */
public class WidgetSizer {

    /** Below this width in dp the year does not fit between the header buttons. */
    private static final int NARROW_WIDTH_DP = 250;

    /**
     * @param width widget width in pixels
     */
    public static void resize(int width, RemoteViews views) {
        // e.g. at density 2.0 the threshold is 500 px, so a 480 px wide widget counts as narrow.
        boolean narrow = width < NARROW_WIDTH_DP * Resources.getSystem().getDisplayMetrics().density;
        views.setViewVisibility(R.id.widgetYear, narrow ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widgetYear2, narrow ? View.VISIBLE : View.GONE);
    }
}
