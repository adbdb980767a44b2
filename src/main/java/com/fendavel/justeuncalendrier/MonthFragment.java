/*
 * One page of the horizontal month pager. onCreateView reads the year and month that
 * MonthPagerAdapter.getItem put in its arguments, recomputes the grid layout for the screen width
 * and adds a MonthPanel for that month into the inflated layout. getYear and getMonth give 0 until
 * onCreateView has run.
 */
package com.fendavel.justeuncalendrier;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavel.justeuncalendrier.calendarview.MonthPanel;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

/** Fragment showing one month of the calendar */
public class MonthFragment extends Fragment {

	private int year;
	private int month;

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main, container, false);
		
		// The arguments must have been set, or getArguments() is null; a missing key reads as 0.
		year = this.getArguments().getInt("annee");
		month = this.getArguments().getInt("mois");

		Resources res = this.getResources();

		CalendarState appState = ((GlobalDataApplication) this.getActivity().getApplicationContext()).getCalendarState(null);

		// The layout is recomputed for each page from the current screen width before the panel is
		// built.
		CalendarUtils.applyCalendarLayout(getActivity().getApplicationContext(), res.getDisplayMetrics().widthPixels, appState, 0);

		// The panel gets the fields just read, so it draws the month the adapter chose.
		MonthPanel panel = new MonthPanel(0, rootView.getContext(), this.getYear(), this.getMonth());
		
		rootView.addView(panel);
		return rootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed entry is added so the saved bundle is never empty before the superclass saves
        // into it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
