/*
 * Tests the rating prompt through the "apprater" preferences and the run counter in the settings
 * preferences. The first-launch and next-ask dates are put nine days back and the counter at 99,
 * so building the main screen shows the prompt. The test then checks the Later, Rate and No
 * buttons in turn. Between checks it rewinds the stored dates and calls
 * AppLaunchHelper.checkRatingPrompt directly with later run numbers.
 */
package com.fendavel.justeuncalendrier.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fendavel.common.AppConstants;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void hundredthRunAfterEightDaysAsksForARatingLaterAsksAgainRateAndNoStopAsking() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// Nine days is past the eight-day wait the prompt is checked against.
		long nineDaysAgo = System.currentTimeMillis() - 9 * DAY;
		// Both dates go back, so neither the first launch nor the next-ask threshold holds the
		// prompt back.
		rater.edit().putLong("date_firstlaunch", nineDaysAgo).putLong("date_min_next_launch", nineDaysAgo).apply();
		CalendarUtils.getSettingsPreferences(RuntimeEnvironment.getApplication(), 0).edit()
				.putBoolean(AppConstants.firstLaunchPrefKey, false).putInt("numberRunApplication", 99).apply();
		// Taken before the launch, so it is no later than the time the prompt records, and the
		// check on the next threshold holds.
		long shown = System.currentTimeMillis();
		JusteUnCalendrierActivity main = Robolectric.setupActivity(JusteUnCalendrierActivity.class);

		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button is Later, which must not stop future prompts.
		later.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rater.getBoolean("dontshowagain", false));
		// the next threshold is 8 days after the run that asked; once past, a run asks again
		assertTrue(rater.getLong("date_min_next_launch", 0) >= shown + 8 * DAY);
		// Rewinding the threshold stands for eight days having passed.
		rater.edit().putLong("date_min_next_launch", nineDaysAgo).apply();
		AppLaunchHelper.checkRatingPrompt(main, 101);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog proves the prompt was asked again.
		assertNotSame(later, rate);
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rate opens a view intent on the app's market link.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(main.getString(R.string.app_market_uri), market.getDataString());
		assertTrue(rater.getBoolean("dontshowagain", false));
		AppLaunchHelper.checkRatingPrompt(main, 102);
		// Once dontshowagain is set, no new dialog appears, so the latest one is still the Rate
		// dialog.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

		// Clears the flag and rewinds the threshold to test the No path from the same state.
		rater.edit().putBoolean("dontshowagain", false).putLong("date_min_next_launch", nineDaysAgo).apply();
		AppLaunchHelper.checkRatingPrompt(main, 103);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rater.getBoolean("dontshowagain", false));
		// Declining opens nothing, so the queue is empty after the Rate intent taken earlier.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
