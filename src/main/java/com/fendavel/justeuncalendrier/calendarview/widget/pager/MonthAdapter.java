/*
 * Feeds a RecyclerView with one MonthPanel per position, offset in months from the application's
 * current year and month. Each holder is a plain FrameLayout, and every bind replaces its panel
 * with a new one, so the theme and column width are read again each time.
 */
package com.fendavel.justeuncalendrier.calendarview.widget.pager;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.calendarview.MonthPanel;
import com.fendavel.justeuncalendrier.objet.CalendarState;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Liste verticale des mois (mode vertical) : un mois par position, 5000 = le mois courant. */
public class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final JusteUnCalendrierActivity activity;

    public MonthAdapter(JusteUnCalendrierActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // comme MonthPagerAdapter : 10000 positions, 5000 au milieu
        return 10000;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // le MonthPanel est recréé à chaque liaison, dans ce conteneur réutilisé
        FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 5000 is the current month and each step is one month: with March 2024 current,
        // position 5013 gives April 2025 and 4999 gives February 2024, with Calendar.add carrying
        // across years.
        CalendarState appState = activity.getAppState();
        Calendar pageCalendar = new GregorianCalendar(appState.getCurrentYear(), appState.getCurrentMonth(), 1);
        pageCalendar.add(Calendar.MONTH, position - 5000);
        FrameLayout container = (FrameLayout) holder.itemView;
        // A recycled container still holds the previous month's panel, which must go first so only
        // one panel shows.
        container.removeAllViews();
        container.addView(new MonthPanel(0, activity, pageCalendar.get(Calendar.YEAR), pageCalendar.get(Calendar.MONTH)));
    }
}
