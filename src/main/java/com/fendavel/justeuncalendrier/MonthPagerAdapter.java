/*
 * Feeds one MonthFragment per page across 10000 positions, position 5000 being the month stored as
 * current in CalendarState. getItem works out each page's year and month from that offset and
 * records the fragment so the activity's page listener can read its month; destroyItem removes it
 * again. Page width is one over the column count, so several months can sit side by side, and
 * POSITION_NONE makes the pager rebuild every page when the data changes.
 */
package com.fendavel.justeuncalendrier;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/** Pager adapter showing one month per page */
public class MonthPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

	/**
	 * Fragments by position: filled in getItem(), removed in destroyItem(ViewGroup, int, Object), so getFragment
	 * gives null for other positions.
	 */
	private Map<Integer, MonthFragment> fragments = new HashMap<Integer, MonthFragment>();
	/**
	 * Must be the GlobalDataApplication, since it is cast to reach the state.
	 */
	private Context context;

	public MonthPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		this.fragments.remove(position);
	}

	@Override
	public Fragment getItem(int position) {
		MonthFragment fragment = new MonthFragment();
		Bundle args = new Bundle();
		// Stored before its arguments are set; the same fragment object is filled in below.
		this.fragments.put(position, fragment);
		CalendarState appState = ((GlobalDataApplication) this.context).getCalendarState(null);

		// With current month index 0 and position 4999, one month is subtracted, giving month
		// index 11 of the previous year.
		Calendar pageCalendar = new GregorianCalendar(appState.getCurrentYear(), appState.getCurrentMonth(), 1);

		// position 5000 is the current month
		pageCalendar.add(Calendar.MONTH, position - 5000);
		int annee = pageCalendar.get(GregorianCalendar.YEAR);
		int mois = pageCalendar.get(GregorianCalendar.MONTH);

		args.putInt("annee", annee);
		args.putInt("mois", mois);
		fragment.setArguments(args);
		return fragment;
	}

	public MonthFragment getFragment(int position) {
		return this.fragments.get(position);
	}

	@Override
	public float getPageWidth(int position) {
		// Float division: a column count of 2 gives 0.5.
		return 1f / ((GlobalDataApplication) this.context).getCalendarState(null).getColumnCount();
	}

	@Override
	public int getCount() {
		// Positions 0 to 9999 reach 5000 months back and 4999 months ahead of position 5000.
		return 10000;
	}

	@Override
	public int getItemPosition(Object object) {
		// The pager treats every page as changed, so on notifyDataSetChanged it drops and rebuilds
		// them all.
		return POSITION_NONE;
	}
}
