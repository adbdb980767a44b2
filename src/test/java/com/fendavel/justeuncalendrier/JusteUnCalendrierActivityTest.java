package com.fendavel.justeuncalendrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JusteUnCalendrierActivityTest {

	@Test
	public void startsOnTheMonthPagerWithTheYearInTheActionBar() {
		JusteUnCalendrierActivity activity = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.viewpager));
		TextView year = activity.getActionBar().getCustomView().findViewById(R.id.menu_year);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), year.getText().toString());
	}
}
