/*
 * Robolectric tests for the settings screen, the theme chooser and the theme editor, run in a
 * French locale with native graphics so months really render. Each test changes a setting through
 * its view or its click listener and then checks the effect. The checks are months rendered by
 * MonthBitmapRenderer, background colours or stored preferences. Settings are kept per widget id,
 * with 0 for the app itself, and PreferencesActivity is opened with that id. The Before method
 * marks the first launch as done before any activity is built. The static helpers open screens,
 * reach the preference fragment, confirm the colour picker and search views or pixels.
 */
package com.fendavel.justeuncalendrier.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.common.AppConstants;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.MonthFragment;
import com.fendavel.justeuncalendrier.MonthPagerAdapter;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.calendarview.MonthBitmapRenderer;
import com.fendavel.justeuncalendrier.calendarview.MonthPanel;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.screens.themes.editor.ThemeEditorActivity;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceColorEnum;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;
import com.fendavel.justeuncalendrier.theme.ThemeColors;
import com.fendavel.justeuncalendrier.theme.ThemeEnum;
import com.fendavel.justeuncalendrier.widget.CalendarWidgetProvider;

import lib.colorpicker.view.dialog.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR")
public class SettingsTest {

	@Before
	public void pastFirstLaunch() {
		// commit rather than apply writes the flag before any activity reads it.
		CalendarUtils.getSettingsPreferences(app(), 0).edit().putBoolean(AppConstants.firstLaunchPrefKey, false).commit();
	}

	@Test
	public void leavingTheSettingsRedrawsTheMonthsWithTheNewOptions() {
		ActivityController<JusteUnCalendrierActivity> main = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup();
		CalendarState state = main.get().getAppState();
		MonthPagerAdapter pages = (MonthPagerAdapter) ((ViewPager) main.get().findViewById(R.id.viewpager)).getAdapter();
		// The page is kept so the test can check it is replaced after the settings close.
		MonthFragment page = pages.getFragment(5000);
		// The current month is rendered before the change, to compare with a render made after it.
		Bitmap before = month(state, state.getCurrentYear(), state.getCurrentMonth());
		// Pauses and stops the main screen as if the settings had opened on top of it.
		main.pause().stop();
		ActivityController<PreferencesActivity> settings = open(0);
		PreferenceFragment fragment = fragment(settings.get());
		// on a French install the switches open on what the months show
		for (String key : new String[] {"PREF_DISPLAY_FETES", "PREF_DISPLAY_JOURS_FERIES", "PREF_DISPLAY_JOURS_SPECIAUX",
				"PREF_DISPLAY_VACANCES_ZONE_A", "PREF_DISPLAY_VACANCES_ZONE_B", "PREF_DISPLAY_VACANCES_ZONE_C"}) {
			CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference(key);
			// The key is the assertion message, so a failure names the switch.
			assertTrue(key, box.isChecked());
			assertNotNull(key, box.getSummary());
		}
		assertEquals("1.0 (1)", fragment.findPreference("info_app_version").getSummary());
		CheckBoxPreference moon = (CheckBoxPreference) fragment.findPreference("PREF_DISPLAY_MOON");
		// Unchecking moon display should switch the summary to its "off" text.
		moon.setChecked(false);
		assertEquals(app().getString(R.string.pref_general_detail_afficher_moon_false), moon.getSummary());
		// Pausing the settings is the point where the test expects the months to be rebuilt with
		// the new options.
		settings.pause();
		assertNotSame(page, pages.getFragment(5000));
		// sameAs compares pixels, so the moon change must alter the rendered month.
		assertFalse(before.sameAs(month(state, state.getCurrentYear(), state.getCurrentMonth())));
	}

	@Test
	public void aWidgetsZoneColourGoesToThatWidgetsSettingsAndItsMonths() {
		// a placed widget (the provider also redraws "widget 0", which the host needs bound)
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		// Binds id 0 so the provider's redraw of widget 0 finds a bound widget.
		widgets.bindAppWidgetId(0, new ComponentName(app(), CalendarWidgetProvider.class));
		// createWidget returns a separate id, whose settings are kept apart from the app's.
		int id = widgets.createWidget(CalendarWidgetProvider.class, R.layout.juste_un_calendrier_widget);
		ActivityController<PreferencesActivity> settings = open(id);
		String key = "PREF_DISPLAY_VACANCES_ZONE_CORSE";
		CheckBoxPreference zone = (CheckBoxPreference) fragment(settings.get()).findPreference(key);
		// The zone is checked first so its colour is used.
		zone.setChecked(true);
		// Inflates the preference's row into a throwaway parent to reach its colour button.
		zone.getView(null, new FrameLayout(settings.get())).findViewById(R.id.buttonChooseColor).performClick();
		pick(0xff336699);
		// The colour is stored under the key plus "_color" in the widget's own settings.
		assertEquals(0xff336699, CalendarUtils.getSettingsPreferences(app(), id).getInt(key + "_color", 0));
		// The app's settings, id 0, must not receive the widget's colour.
		assertFalse(CalendarUtils.getSettingsPreferences(app(), 0).contains(key + "_color"));
		// leaving updates the widget, which loads its months from its settings
		settings.pause();
		// Runs the widget update queued when the settings paused.
		shadowOf(Looper.getMainLooper()).idle();
		// first day of the zone's first holidays
		String[] start = app().getResources().getStringArray(R.array.zoneCorseVacances)[0].split(";")[0].split("/");
		CalendarState state = ((GlobalDataApplication) app()).getCalendarState(id);
		// Month is 1-based in the data and 0-based for the renderer, hence the minus 1, and the
		// zone's colour must appear in some pixel.
		assertTrue(contains(month(state, Integer.parseInt(start[2]), Integer.parseInt(start[1]) - 1), 0xff336699));
	}

	@Test
	public void pickingAThemeColoursTheMonthsAndTheActionBar() {
		ActivityController<JusteUnCalendrierActivity> main = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup();
		main.pause().stop();
		ActivityController<PreferencesActivity> settings = open(0);
		View chooser = fragment(settings.get()).findPreference("pref_choix_theme").getView(null, new FrameLayout(settings.get()));
		// Each theme's view in the chooser has the theme's id as its view id.
		chooser.findViewById(ThemeEnum.BLEU.getIdTheme()).performClick();
		settings.pause();
		// The main screen picks up the new theme when it restarts.
		main.restart().resume();
		ThemeColors blue = ThemeEnum.BLEU.getTheme();
		// The month colour is read from the first child of the first MonthPanel found under the
		// pager.
		assertEquals(blue.bgMonth, background(find(main.get().findViewById(R.id.viewpager), MonthPanel.class).getChildAt(0)));
		assertEquals(blue.bgHeader, background(main.get().getActionBar().getCustomView()));
	}

	@Test
	public void theThemeEditorColoursTheMonthsAndResetRestoresTheTheme() {
		// Stores theme 2 as the current theme, so the main screen built later uses it.
		CalendarUtils.getSettingsPreferences(app(), 0).edit().putInt("pref_theme_id", 2).commit();
		ActivityController<PreferencesActivity> settings = open(0);
		View chooser = fragment(settings.get()).findPreference("pref_choix_theme").getView(null, new FrameLayout(settings.get()));
		((ViewGroup) chooser.findViewById(2).getParent()).getChildAt(2).performClick();
		Intent edit = shadowOf(settings.get()).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(ThemeEditorActivity.class, edit).setup().get();
		PreferenceFragment f = fragment(editor);
		((ViewGroup) f.findPreference("pref_theme_detail_month").getView(null, new FrameLayout(editor))).getChildAt(2).performClick();
		pick(0xff993366);
		// Built after the pick, so it reads the edited colour.
		JusteUnCalendrierActivity main = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup().get();
		assertEquals(0xff993366, background(find(main.findViewById(R.id.viewpager), MonthPanel.class).getChildAt(0)));
		click(f, "pref_reset_theme");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After reset, theme 2 rebuilt from its stored display settings has the default month
		// background.
		assertEquals(PreferenceColorEnum.BG_MONTH.getDefaultColor(), CalendarUtils.buildTheme(2, CalendarUtils.getDisplayPreferences(app(), 2)).bgMonth);
	}

	@Test
	public void aThemeRowHandedARecycledRowShowsItsOwnPreference() {
		Intent edit = new Intent().putExtra("themeId", 2);
		ListView list = Robolectric.buildActivity(ThemeEditorActivity.class, edit).setup().get().findViewById(android.R.id.list);
		// row 1 (day) scrolls out and the list hands its view to row 2 (today)
		View today = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
		assertEquals(app().getString(R.string.pref_theme_today), ((TextView) ((ViewGroup) today).getChildAt(0)).getText().toString());
	}

	@Test
	public void theThemeEditorWithoutAThemeOpensEmpty() {
		// Without a themeId extra the editor sets no preference screen.
		assertNull(fragment(Robolectric.buildActivity(ThemeEditorActivity.class).setup().get()).getPreferenceScreen());
	}

	@Test
	public void rateAndProLinksOpenTheMarket() {
		ActivityController<PreferencesActivity> settings = open(0);
		click(fragment(settings.get()), "pref_open_playstore");
		Intent rate = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(app().getString(R.string.app_market_uri)), rate.getData());
		click(fragment(settings.get()), "pref_install_version_pro");
		// The pro link points to the pro app's market page.
		assertEquals("market://details?id=com.fendavel.justeuncalendrier.pro", shadowOf(settings.get()).getNextStartedActivity().getDataString());
	}

	public static ActivityController<PreferencesActivity> open(int widgetId) {
		// Widget id 0 opens the app's own settings, and any other id opens that widget's settings.
		Intent intent = new Intent(app(), PreferencesActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
	}

	public static PreferenceFragment fragment(Activity activity) {
		// The preference fragment is placed in the activity's content container.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	public static void click(PreferenceFragment f, String key) {
		Preference p = f.findPreference(key);
		// Calls the click listener directly without going through the list, and fails if the
		// preference has none.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** Picks a colour in the colour picker on screen and confirms it. */
	public static void pick(int color) {
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.setColor(color);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the confirmation runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search returning the first match in pre-order, or null when none is found.
		if (type.isInstance(view)) return type.cast(view);
		// For a view that is not a ViewGroup the loop never runs.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int background(View view) {
		// Only views whose background is a ColorDrawable can be read this way.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	public static Bitmap month(CalendarState state, int year, int month) {
		// Fresh Paint objects keep one render from affecting the next, and the fixed arguments
		// make renders from one test comparable.
		return MonthBitmapRenderer.renderMonth(app(), 600, 2000, year, month, false, 0, true, true, 0, state, new Paint(), new TextPaint());
	}

	private static boolean contains(Bitmap bitmap, int color) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Only an exact ARGB match counts, so blended edge pixels in other shades are ignored.
		for (int pixel : pixels) if (pixel == color) return true;
		return false;
	}
}
