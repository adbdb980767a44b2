/*
 * Robolectric tests of the main screen in a 720 by 780 dp French configuration with native
 * graphics, so drawn pixels can be read back and compared. start writes the settings before it
 * builds JusteUnCalendrierActivity, because the activity reads them while opening. The helpers
 * turn a month into a pager position, move there, find the month's panel, draw its day column into
 * a bitmap and sample one day's row. The tests cover cell colours, the month layout, swiping, the
 * action bar, the perso mode, the days-left count across a clock change, and the movable feasts.
 */
package com.fendavel.justeuncalendrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.InformationPersoRegistry;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;
import com.fendavel.justeuncalendrier.evenementperso.PersoTypeListActivity;
import com.fendavel.justeuncalendrier.holidays.FrenchHolidays;
import com.fendavel.justeuncalendrier.objet.LabeledOption;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;
import com.fendavel.justeuncalendrier.theme.ThemeColors;
import com.fendavel.justeuncalendrier.theme.ThemeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The main screen as the app opens it: blue theme, France, school holidays of zone C only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w720dp-h780dp")
public class MainScreenTest {

	/**
	 * Compared with drawn pixels and view colours, so start must select this theme through
	 * pref_theme_id.
	 */
	private static final ThemeColors BLEU = ThemeEnum.BLEU.getTheme();
	/**
	 * Read when the test instance is created; every pager position and expected date below is
	 * measured from it.
	 */
	private final Calendar today = Calendar.getInstance();
	private JusteUnCalendrierActivity activity;
	private ViewPager pager;

	@Before
	public void start() {
		// commit writes synchronously, so the values are stored before the activity is built on
		// the next line.
		CalendarUtils.getSettingsPreferences(RuntimeEnvironment.getApplication(), 0).edit()
				.putBoolean("PREF_NOT_FIRST_LAUNCH", false).putInt("pref_theme_id", 21)
				.putBoolean("PREF_DISPLAY_VACANCES_ZONE_A", false).putBoolean("PREF_DISPLAY_VACANCES_ZONE_B", false)
				.putBoolean("PREF_DISPLAY_VACANCES_ZONE_C", true).commit();
		activity = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup().get();
		pager = activity.findViewById(R.id.viewpager);
	}

	/** pager position of a month (0-based), 5000 being today's */
	private int position(int year, int month) {
		// Example: with today in month 4 of year Y, January of Y+1 is 5000 + 12 + 0 - 4 = 5008.
		return 5000 + (year - today.get(Calendar.YEAR)) * 12 + month - today.get(Calendar.MONTH);
	}

	/** goes to a page and lets the screen lay it out */
	private void go(int position) {
		pager.setCurrentItem(position, false);
		// The page is set without animation, and 100 ms of looper time lets its fragment lay out
		// before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private ViewGroup panel(int position) {
		// The panel is child 0 of the page fragment's root view; in the panel, child 0 is the
		// month header and child 1 the day column, as the tests below use them.
		return (ViewGroup) ((ViewGroup) ((MonthPagerAdapter) pager.getAdapter()).getFragment(position).getView()).getChildAt(0);
	}

	/** the day column of a day's (yyyymmdd) month, as drawn */
	private Bitmap column(int date) {
		// yyyymmdd to a 0-based month: 20270110 gives 20270110 / 10000 = 2027 and 20270110 / 100 %
		// 100 - 1 = 0.
		int position = position(date / 10000, date / 100 % 100 - 1);
		go(position);
		View days = panel(position).getChildAt(1);
		// ARGB_8888 keeps exact colours, so pixels can equal theme ints.
		Bitmap bitmap = Bitmap.createBitmap(days.getWidth(), days.getHeight(), Bitmap.Config.ARGB_8888);
		days.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** colour drawn in the row of a day (yyyymmdd) at x, from its month's column */
	private int pixel(int date, int x) {
		Bitmap bitmap = column(date);
		// The column is split into 31 equal rows, day 1 at the top; a 620-pixel column gives
		// 20-pixel rows, so day 10 is sampled at y = 9 * 20 + 10 = 190.
		int cell = bitmap.getHeight() / 31;
		// A negative x counts from the right edge: -5 reads width - 5, the fifth pixel from the
		// right.
		return bitmap.getPixel(x < 0 ? bitmap.getWidth() + x : x, (date % 100 - 1) * cell + cell / 2);
	}

	private String year() {
		// The year text is set by posted work, so the looper runs before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.menu_year)).getText().toString();
	}

	@Test
	public void dayCellsDrawTodayHolidaysMoonAndSchoolHolidays() {
		Resources res = activity.getResources();
		// Today as yyyymmdd, with the 0-based month made 1-based.
		int todayDate = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		assertEquals(BLEU.bgToday, pixel(todayDate, 1));
		// Next year's 101 entry (month 1, day 1 in this 1-based form) is expected in bgFerie.
		assertEquals(BLEU.bgFerie, pixel((today.get(Calendar.YEAR) + 1) * 10000 + 101, 1));
		int fullMoon = Collections.max(HolidayMoonCache.getInstance(res).getFullMoonDays());
		// The default cell height in pixels: the integer resource in dp times the density; the
		// moon is sampled cell + 4 pixels in from the right edge.
		int cell = (int) (res.getDisplayMetrics().density * res.getInteger(R.integer.heightCelluleDefault));
		assertEquals(Color.parseColor(res.getString(R.string.colorMoonFull)), pixel(fullMoon, -cell - 4));
		// last school holidays of zone C: a band on the column's right edge from their first day
		String[] zoneC = res.getStringArray(R.array.zoneCVacances);
		// The start field before ';' is split on '/' into day, month and year, then joined in
		// reverse as yyyymmdd; this relies on two-digit day and month.
		String[] start = zoneC[zoneC.length - 1].split(";")[0].split("/");
		int startDate = Integer.parseInt(start[2] + start[1] + start[0]);
		assertEquals(Color.parseColor(res.getString(R.string.colorVacancesZoneC)), pixel(startDate, -5));
	}

	@Test
	public void monthsSitSideBySideUnderHeadersInTheThemesColours() {
		assertEquals(String.valueOf(today.get(Calendar.YEAR)), year());
		// Four months fit across the 720 dp width.
		assertEquals(4, activity.getAppState().getColumnCount());
		assertEquals(BLEU.bgApp, ((ColorDrawable) pager.getBackground()).getColor());
		Calendar month = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		// month advances with i, so each header is checked against its own month name, across a
		// year end as well.
		for (int i = 0; i < 4; i++, month.add(Calendar.MONTH, 1)) {
			ViewGroup panel = panel(5000 + i);
			// Each page's left edge is i * 180, the 720-pixel width shared by four columns, so
			// positions 5000 to 5003 sit side by side.
			assertEquals(i * 180, ((View) panel.getParent()).getLeft());
			TextView header = (TextView) panel.getChildAt(0);
			assertEquals(CalendarUtils.getMonthName(activity.getResources(), month.get(Calendar.MONTH)), header.getText().toString());
			assertEquals(BLEU.textMonth, header.getCurrentTextColor());
			assertEquals(BLEU.bgMonth, ((ColorDrawable) header.getBackground()).getColor());
		}
	}

	@Test
	public void aSwipeTurnsTheMonthAndTheActionBarShowsItsYear() {
		// December of this year; the swipe below should bring January of the next year.
		int december = position(today.get(Calendar.YEAR), 11);
		go(december);
		assertEquals(String.valueOf(today.get(Calendar.YEAR)), year());
		long t = SystemClock.uptimeMillis();
		// A drag from x 600 to 450 in five 30-pixel moves over 240 ms, then a release, which the
		// test expects to turn exactly one page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, 600 - 30 * i, 300, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 450, 300, 0));
		// getShownMonth is 0-based, so 0 is January.
		assertEquals(0, activity.getAppState().getShownMonth());
		assertEquals(String.valueOf(today.get(Calendar.YEAR) + 1), year());
	}

	@Test
	public void actionBarInHeaderColoursGoesToTodayAndOpensTypesAndSettings() {
		View bar = activity.getActionBar().getCustomView();
		assertEquals(BLEU.bgHeader, ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(BLEU.textHeader, ((TextView) bar.findViewById(R.id.menu_year)).getCurrentTextColor());
		// menu_normal stays hidden while the screen is in normal mode.
		assertEquals(View.GONE, bar.findViewById(R.id.menu_normal).getVisibility());

		go(position(today.get(Calendar.YEAR) + 1, 0));
		assertEquals(String.valueOf(today.get(Calendar.YEAR) + 1), year());
		// From a page a year ahead, menu_today brings back today's month and year.
		bar.findViewById(R.id.menu_today).performClick();
		assertEquals(today.get(Calendar.MONTH), activity.getAppState().getShownMonth());
		assertEquals(String.valueOf(today.get(Calendar.YEAR)), year());

		ShadowActivity shadow = shadowOf(activity);
		bar.findViewById(R.id.menu_perso).performClick();
		ShadowActivity.IntentForResult types = shadow.getNextStartedActivityForResult();
		assertEquals(PersoTypeListActivity.class.getName(), types.intent.getComponent().getClassName());
		// The request code this screen uses to open the type list for a result.
		assertEquals(123456, types.requestCode);

		bar.findViewById(R.id.menu_settings).performClick();
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(PreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
		// back from the settings, the screen starts again to show the changes
		shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// The restart is posted, so it shows only after the looper advances: the old activity
		// finishes and a new one is started.
		assertTrue(activity.isFinishing());
		assertEquals(JusteUnCalendrierActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void persoModeShowsItsHintAndTheActionBarLeadsBackToNormal() {
		// Saving a type puts the screen in perso mode, which shows the add hint toast and makes
		// menu_normal visible.
		InformationPersoRegistry.saveEvent(activity.getAppState(), new PersoType(1));
		assertEquals(activity.getString(R.string.info_perso_toast_clic_to_add), ShadowToast.getTextOfLatestToast());
		View back = activity.getActionBar().getCustomView().findViewById(R.id.menu_normal);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		// The mode is NORMAL as soon as the click returns; the restart follows once the looper
		// runs.
		assertEquals(CalendrierModeEnum.NORMAL, activity.getAppState().getDisplayMode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void daysLeftCountWholeDaysOverASpringClockChange() {
		// a mark of a type showing the days left, on the 10th of next month
		Calendar next = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 10);
		// The calendar normalises month + 1, so from December the mark falls in January of the
		// next year.
		int date = next.get(Calendar.YEAR) * 10000 + (next.get(Calendar.MONTH) + 1) * 100 + 10;
		PersoType type = new PersoType(1);
		type.setText("Fin");
		type.setShowTimeRemaining(true);
		// Registering type 1 in the custom filters makes the drawn mark use its text and its
		// days-left setting.
		activity.getAppState().getCustomFilters().put(1, type);
		InformationPersoRegistry.putEvent(activity.getAppState(), date, new InformationPerso(1));
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			// First drawing, in UTC, where no clock change occurs.
			Bitmap utc = column(date);
			// the same count where clocks go an hour forward at 2:00 on the 1st of next month
			int month = next.get(Calendar.MONTH);
			// Offset 0 with daylight time from day 1 of next month at 7200000 ms (2:00) until day
			// 1 six months later, so the span from today to the 10th crosses the hour lost.
			TimeZone.setDefault(new SimpleTimeZone(0, "UTC+DST", month, 1, 0, 7200000, (month + 6) % 12, 1, 0, 7200000));
			// sameAs compares every pixel, so a count off by one day would make the two bitmaps
			// differ.
			assertTrue(utc.sameAs(column(date)));
		} finally {
			// The default zone is shared by the whole JVM, so it is put back for the other tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void ashWednesdayFollowsMardiGras() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Easter 2027 is on 28 March: Mardi gras 9 February, Ash Wednesday 10 February (keys with 0-based months)
		SparseArray<LabeledOption> holidays = FrenchHolidays.buildHolidays(res, null, 2027);
		assertEquals(res.getString(R.string.jour_mardi_gras), holidays.get(20270109).getLabel());
		assertEquals(res.getString(R.string.jour_careme), holidays.get(20270110).getLabel());
	}
}
