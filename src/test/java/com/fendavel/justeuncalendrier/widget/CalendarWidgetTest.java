/*
 * Robolectric tests of the calendar home-screen widget. Each test places the widget in
 * Robolectric's widget host as the manifest declares it, then sends update broadcasts, clicks its
 * views or edits its settings, and checks the redrawn views. The host recreates the views on every
 * update, so the helpers fetch the current view through widget() each time. click idles the main
 * looper so the provider's reaction has run before any check. assertShowsFrom derives the expected
 * header year and four month headers from today's Calendar shifted by an offset.
 */
package com.fendavel.justeuncalendrier.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceColorEnum;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.text.DateFormatSymbols;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class CalendarWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
	private int id;

	/** Places the widget as the manifest declares it: its provider class and its initial layout, 740 dp wide (4 months). */
	@Before
	@SuppressWarnings("unchecked")
	public void placeWidget() throws Exception {
		// GET_META_DATA fills receiver.metaData, which holds the widget-provider XML resource id.
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, CalendarWidgetProvider.class), PackageManager.GET_META_DATA);
		// The parser starts before the document; the loop below moves it to the root element,
		// whose initialLayout attribute is read further down.
		XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		while (info.next() != XmlPullParser.START_TAG) ;
		// The provider redraws "widget 0" on broadcasts without a widget id (enabled, Click): a device
		// ignores an unknown id, Robolectric's host needs it bound.
		host.bindAppWidgetId(0, new ComponentName(app, receiver.name));
		// Each update is applied as a new view, inside an AppWidgetHostView, so the lists get their adapters.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		// receiver.name is the provider class from the manifest, and 0 is the layout given when
		// initialLayout is missing.
		id = host.createWidget((Class<? extends AppWidgetProvider>) Class.forName(receiver.name),
				info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
		Bundle options = new Bundle();
		// The tests rely on this width: four headers, widgetInner4 shown, and 740 / 4 = 185 as the
		// width of each month bitmap.
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 740);
		AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
	}

	private View widget() {
		// Fetched fresh on each call, since a redraw leaves earlier views stale.
		return host.getViewFor(id);
	}

	private String text(int viewId) {
		return ((TextView) widget().findViewById(viewId)).getText().toString();
	}

	private void click(int viewId) {
		widget().findViewById(viewId).performClick();
		shadowMainLooper().idle();
	}

	/** Checks the 4 columns start "offset" months from today: month headers and the header year(s). */
	private void assertShowsFrom(int offset) {
		Calendar first = Calendar.getInstance(), last = Calendar.getInstance();
		first.add(Calendar.MONTH, offset);
		last.add(Calendar.MONTH, offset + 3);
		// One year when all four months share it, else both years joined with " - ": starting in
		// November, the fourth column is February of the next year.
		String year = first.get(Calendar.YEAR) == last.get(Calendar.YEAR) ? "" + first.get(Calendar.YEAR) : first.get(Calendar.YEAR) + " - " + last.get(Calendar.YEAR);
		assertEquals(year, text(R.id.widgetYear));
		for (int i = 1; i <= 4; i++, first.add(Calendar.MONTH, 1)) {
			String name = DateFormatSymbols.getInstance().getMonths()[first.get(Calendar.MONTH)];
			// The header is the full month name's first letter upper-cased plus its next two
			// letters, e.g. "janvier" gives "Jan"; the view id is looked up by the name
			// widgetHeader1 to widgetHeader4.
			assertEquals(name.substring(0, 1).toUpperCase() + name.substring(1, 3), text(app.getResources().getIdentifier("widgetHeader" + i, "id", app.getPackageName())));
		}
	}

	@Test
	public void updateDrawsYearsMonthsAndMonthBitmapsInTheWidgetsTheme() {
		// The widget's own theme (not the app's) colours the header.
		CalendarUtils.getSettingsPreferences(app, id).edit().putInt("pref_theme_id", 7).commit();
		CalendarUtils.getDisplayPreferences(app, 7).edit().putInt(PreferenceColorEnum.TEXT_HEADER_WIDGET.getKey(), 0xff123456).putInt(PreferenceColorEnum.BG_MONTH_WIDGET.getKey(), 0xff654321).commit();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		shadowMainLooper().idle();

		assertShowsFrom(0);
		assertEquals(View.VISIBLE, widget().findViewById(R.id.widgetInner4).getVisibility());
		assertEquals(View.GONE, widget().findViewById(R.id.widgetInner5).getVisibility());
		assertEquals(0xff123456, ((TextView) widget().findViewById(R.id.widgetYear)).getCurrentTextColor());
		assertEquals(0xff654321, ((ColorDrawable) widget().findViewById(R.id.widgetHeader1).getBackground()).getColor());
		// Wide: the year sits between the buttons.
		assertEquals(View.GONE, widget().findViewById(R.id.widgetYear2).getVisibility());

		// Each column's one item is its month drawn by the renderer, column-wide and 31 cells high.
		ListView list = widget().findViewById(R.id.widgetListe2);
		// The adapter builds the item directly, without a view to reuse.
		View item = list.getAdapter().getView(0, null, list);
		Bitmap month = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.widgetImageView)).getDrawable()).getBitmap();
		assertEquals(740 / 4, month.getWidth());
		// The month is drawn 31 rows high, one row of the default cell height per possible day.
		assertEquals(app.getResources().getInteger(R.integer.heightCelluleDefault) * 31, month.getHeight());

		// No width known: 110 dp, one month, the year on its own line.
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
		AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		shadowMainLooper().idle();
		assertEquals(View.GONE, widget().findViewById(R.id.widgetInner2).getVisibility());
		assertEquals(View.GONE, widget().findViewById(R.id.widgetYear).getVisibility());
		assertEquals(View.VISIBLE, widget().findViewById(R.id.widgetYear2).getVisibility());
	}

	@Test
	public void arrowsMoveTheStartMonthAndNowComesBack() {
		click(R.id.widgetRight);
		// An implicit broadcast would not reach a manifest receiver at the target SDK.
		assertEquals(CalendarWidgetProvider.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
		assertShowsFrom(1);
		click(R.id.widgetLeft);
		// Two steps left from +1 end one month before today.
		click(R.id.widgetLeft);
		assertShowsFrom(-1);
		// The now button returns to the current month whatever the offset.
		click(R.id.widgetNow);
		assertShowsFrom(0);
	}

	@Test
	public void settingsIconOpensTheWidgetsSettingsWhichRedrawItOnLeaving() {
		click(R.id.widgetIconSettings);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
		// The settings intent carries this widget's id, so the screen edits this widget's
		// preferences, not widget 0's.
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup();
		PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
		((CheckBoxPreference) fragment.findPreference("PREF_DISPLAY_MOON")).setChecked(false);
		assertFalse(CalendarUtils.getSettingsPreferences(app, id).getBoolean("PREF_DISPLAY_MOON", true));
		// Widget 0's settings keep the default true, which shows that the checkbox wrote to this
		// widget's settings only.
		assertTrue(CalendarUtils.getSettingsPreferences(app, 0).getBoolean("PREF_DISPLAY_MOON", true));

		View before = widget();
		// Leaving the settings screen redraws the widget, which the host shows as a new view
		// object; assertNotSame checks identity, not content.
		screen.pause();
		shadowMainLooper().idle();
		assertNotSame(before, widget());
	}

	@Test
	public void doubleTapOnTheMonthsOpensTheApp() throws Exception {
		click(R.id.widgetContent);
		awaitClickTimer();
		// A single tap opens nothing once the tap timer has run out.
		assertNull(shadowOf(app).getNextStartedActivity());

		click(R.id.widgetContent);
		// Two quick taps inside one counting window open the main activity.
		click(R.id.widgetContent);
		awaitClickTimer();
		assertEquals(JusteUnCalendrierActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The provider counts taps for 500 ms on its own thread, then posts the result to the main thread. */
	private static void awaitClickTimer() throws InterruptedException {
		// Sleeps in 50 ms steps, at most 100 times (about 5 s), while the main looper is idle,
		// then runs what was posted.
		for (int i = 0; i < 100 && shadowMainLooper().isIdle(); i++)
			Thread.sleep(50);
		shadowMainLooper().idle();
	}
}
