/*
 * Robolectric tests of downloaded calendars, run end to end against a local PublisherServer. They
 * cover the search list and its filters, picking a calendar and seeing it in the settings and on
 * the months, removal from a widget's settings, the colour band, the offline first launch and the
 * error messages. Downloads run on AsyncTask's serial executor and post back to the main looper,
 * so waitForDownloads queues a latch behind them and idles the looper before and after. waitFor
 * polls instead, because the search filter runs on its own thread. Each test stores its server in
 * the field so stopServer shuts it down afterwards.
 */
package com.fendavel.justeuncalendrier.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.common.AppConstants;
import com.fendavel.common.AppUtils;
import com.fendavel.common.ErrorEnum;
import com.fendavel.common.crypto.AesDecrypter;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.LocalPublisher;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;
import com.fendavel.justeuncalendrier.objet.LabeledOption;
import com.fendavel.justeuncalendrier.settings.SettingsTest;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.foot.FootConstants;
import server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadCalendarsTest {

	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Settings of id 0; the widget test reads those of id 7 with the same call.
	 */
	private final SharedPreferences settings = CalendarUtils.getSettingsPreferences(app, 0);

	@After
	public void stopServer() {
		// server is null when a test never started one; stop(0) closes at once, without waiting
		// for open exchanges.
		if (server != null) server.stop(0);
	}

	/** Downloads run one after the other on a background thread, then post to the main thread. */
	private static void waitForDownloads() throws InterruptedException {
		// The first idle runs main-thread work that may queue downloads; the latch then waits for
		// every task queued before it, and the last idle delivers their posted results.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The search filter runs on its own thread. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 20 ms, about 8 seconds, idling the looper each round so results
		// posted by the filter reach the list.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(CalendarDownloadActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int position(ListView list, String code) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the calendar code rather than the label; -1 means the code is not listed.
			if (code.equals(((CalendarItem) list.getAdapter().getItem(i)).getCode())) return i;
		}
		return -1;
	}

	/** picks a calendar in the search list and downloads it */
	private static void download(ListView list, String code) throws InterruptedException {
		waitFor(() -> position(list, code) >= 0);
		// The click opens a confirm dialog, and its positive button starts the download.
		list.performItemClick(null, position(list, code), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDownloads();
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void searchListsTheCalendarsOfTheLocaleCountryAndFiltersByTextAndCountry() throws Exception {
		server = LocalPublisher.start();
		CalendarDownloadActivity activity = Robolectric.setupActivity(CalendarDownloadActivity.class);
		ListView list = activity.findViewById(R.id.download_calendar_search_list);
		waitForDownloads();
		// France is preselected: French holidays, world days, mothers' and fathers' days
		waitFor(() -> list.getAdapter().getCount() == 3 && position(list, "62176044") >= 0);
		// The filter works on the typed text; each waitFor below waits for the list to settle on
		// its new rows.
		activity.searchInput.setText("MOND");
		waitFor(() -> list.getAdapter().getCount() == 1 && position(list, "42339332") == 0);
		// accents are left out on both sides
		activity.searchInput.setText("Fête");
		waitFor(() -> list.getAdapter().getCount() == 1 && position(list, "62176044") == 0);
		// Clearing the text brings back the full country list before the countries change.
		activity.searchInput.setText("");
		// Belgium added in the country dialog
		activity.countrySpinner.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView countries = dialog.getListView();
		for (int i = 0; i < countries.getCount(); i++) {
			// Every row shown as Belgique is ticked, then the positive button confirms the choice.
			if (countries.getItemAtPosition(i).equals("Belgique")) shadowOf(countries).performItemClick(i);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// France's three calendars plus 83211316 make four.
		waitFor(() -> list.getAdapter().getCount() == 4 && position(list, "83211316") >= 0);
	}

	@Test
	@Config(qualifiers = "fr-rBE")
	public void aPickedCalendarIsListedInTheSettingsAndItsDatesShowOnTheMonths() throws Exception {
		server = LocalPublisher.start();
		// Not a first launch, so opening the months skips the first-launch import that the offline
		// test relies on.
		settings.edit().putBoolean(AppConstants.firstLaunchPrefKey, false).apply();
		JusteUnCalendrierActivity main = Robolectric.setupActivity(JusteUnCalendrierActivity.class);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int belgianNationalDay = year * 10000 + 621; // 21 July, zero-based month
		// Before the download, the year loaded for the months has no entry for that day.
		assertNull(HolidayUtils.loadCalendarData(main, Locale.getDefault(), year, 0).get(belgianNationalDay));

		PreferencesActivity preferences = Robolectric.setupActivity(PreferencesActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content);
		PreferenceScreen downloaded = (PreferenceScreen) fragment.findPreference("pref_screen_download_calendars");
		// The click starts the search screen; its intent is caught and used to build a real
		// activity.
		fragment.findPreference("pref_download_calendars_search").performClick(downloaded);
		Intent searchIntent = shadowOf(preferences).getNextStartedActivity();
		CalendarDownloadActivity search = Robolectric.buildActivity(CalendarDownloadActivity.class, searchIntent).setup().get();
		ListView list = search.findViewById(R.id.download_calendar_search_list);
		waitForDownloads();
		download(list, "83211316");
		// The status line ends in done/total, here 1/1.
		assertTrue(text(search, R.id.item_dc_etat_download).endsWith(" : 1/1"));
		assertTrue(ShadowToast.showedToast(search.getString(R.string.download_calendar_download_data_completed)));

		// back in the settings, the downloaded calendars are listed again
		shadowOf(preferences).receiveResult(searchIntent, 0, null);
		// Each downloaded calendar's preference key is pref_key_downloaded_cal_ followed by its
		// code.
		CheckBoxPreference belgian = (CheckBoxPreference) downloaded.findPreference("pref_key_downloaded_cal_83211316");
		assertEquals("Jours fériés en Belgique", belgian.getTitle());
		assertTrue(belgian.isChecked());
		// the year already loaded for the months now holds the Belgian national day, as a holiday
		LabeledOption day = HolidayUtils.loadCalendarData(main, Locale.getDefault(), year, 0).get(belgianNationalDay);
		assertEquals("Fête nationale", day.getLabel());
		assertTrue(day.isActive());
	}

	@Test
	@Config(qualifiers = "fr-rBE")
	public void aCalendarRemovedInAWidgetsSettingsIsNoLongerCheckedForThatWidget() throws Exception {
		server = LocalPublisher.start();
		// Opens the settings of widget 7; the preferences read below use the same id.
		ActivityController<PreferencesActivity> preferences = SettingsTest.open(7);
		PreferenceFragment fragment = SettingsTest.fragment(preferences.get());
		PreferenceScreen downloaded = (PreferenceScreen) fragment.findPreference("pref_screen_download_calendars");
		fragment.findPreference("pref_download_calendars_search").performClick(downloaded);
		Intent searchIntent = shadowOf(preferences.get()).getNextStartedActivity();
		CalendarDownloadActivity search = Robolectric.buildActivity(CalendarDownloadActivity.class, searchIntent).setup().get();
		waitForDownloads();
		download(search.findViewById(R.id.download_calendar_search_list), "83211316");
		shadowOf(preferences.get()).receiveResult(searchIntent, 0, null);
		SharedPreferences widget = CalendarUtils.getSettingsPreferences(app, 7);
		// Right after the download, the calendar is checked for that widget.
		assertTrue(DownloadCalendarPreferences.getCheckedCodes(widget).contains("83211316"));
		// long click on the calendar, removal confirmed
		downloaded.findPreference("pref_key_downloaded_cal_83211316").getView(null, new FrameLayout(preferences.get())).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the removal before the checked codes are read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DownloadCalendarPreferences.getCheckedCodes(widget).contains("83211316"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aColourCalendarIsABandOnTheMonthsInTheColourPickedInTheSettings() throws Exception {
		server = LocalPublisher.start();
		settings.edit().putBoolean(AppConstants.firstLaunchPrefKey, false).apply();
		CalendarDownloadActivity search = Robolectric.setupActivity(CalendarDownloadActivity.class);
		waitForDownloads();
		download(search.findViewById(R.id.download_calendar_search_list), "42339332");
		// a green picked for the world days (type 2) in the downloaded calendars' settings
		ActivityController<PreferencesActivity> preferences = SettingsTest.open(0);
		PreferenceFragment fragment = SettingsTest.fragment(preferences.get());
		SettingsTest.click(fragment, "pref_screen_download_calendars");
		fragment.findPreference("pref_key_downloaded_cal_42339332").getView(null, new FrameLayout(preferences.get()))
				.findViewById(R.id.buttonChooseColor).performClick();
		SettingsTest.pick(0xff00c853);
		// The settings screen is paused before the months are opened again.
		preferences.pause();
		// back on the months (the app restarts)
		JusteUnCalendrierActivity main = Robolectric.setupActivity(JusteUnCalendrierActivity.class);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Bitmap march = SettingsTest.month(main.getAppState(), year, Calendar.MARCH);
		// 8 and 22 March, two world days, share the first band from the right
		int cell = (int) (main.getResources().getDisplayMetrics().density * main.getResources().getInteger(R.integer.heightCelluleDefault));
		// x 595 falls in the rightmost band of the column that SettingsTest.month draws; each
		// day's row is one cell high, day 1 at the top.
		for (int day : new int[] {8, 22}) assertEquals(0xff00c853, march.getPixel(595, (day - 1) * cell + cell / 2));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void firstLaunchInFranceEvenOfflineImportsTheFrenchCalendarsThenRestarts() throws Exception {
		server = LocalPublisher.start();
		// no network: the first launch still imports and refreshes the calendars
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		JusteUnCalendrierActivity main = Robolectric.setupActivity(JusteUnCalendrierActivity.class);
		// The three codes are recorded before any download has run.
		assertEquals(Set.of("12382592", "42339332", "62176044"), settings.getStringSet("DOWNLOADED_CAL_CODES", null));
		assertEquals(main.getString(R.string.first_launch_msg_initialise_app), ShadowToast.getTextOfLatestToast());
		waitForDownloads();
		for (String code : Set.of("12382592", "42339332", "62176044")) {
			// Each calendar's data is saved as calendar_ followed by its code and .txt, in the
			// app's files folder.
			assertTrue(new File(main.getFilesDir(), "calendar_" + code + ".txt").exists());
		}
		// Three seconds of looper time bring the posted restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(main.isFinishing());
		// refreshed at launch once the coded delay has passed: 30 days after a success, 1 minute after a failure
		CalendarDownloader downloader = new CalendarDataDownloader();
		downloader.setCalendarCode("12382592");
		// 12382592 was just downloaded, so within the 30 days no download is due.
		assertFalse(downloader.downloadIfNeeded(main, false, false, false));
		downloader.setCalendarCode("83211316");
		// 83211316 has no download in this test; its last start is set 120000 ms (two minutes)
		// back, past the one-minute wait.
		settings.edit().putLong("calendar_data__83211316_" + FootConstants.lastStartDownloadKey,
				AppUtils.toTimestamp(new Date(System.currentTimeMillis() - 120000))).apply();
		assertTrue(downloader.downloadIfNeeded(main, false, false, false));
	}

	@Test
	public void noConnectionBadFileAndDecryptFailureShowTheirErrorAndCountNothing() throws Exception {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// The current network is kept so it can be put back once the offline case is checked.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		CalendarDownloadActivity offline = Robolectric.setupActivity(CalendarDownloadActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the screen shows the no-internet message in its error field.
		assertEquals(offline.getString(ErrorEnum.DOWNLOAD_FILE_NO_INTERNET.messageStringId), text(offline, R.id.item_dc_error));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// bad file: the list holds no data
		File data = Files.createTempDirectory("calendars").toFile();
		// An empty calendar_list.json in a fresh folder, served by a server of its own.
		Files.writeString(new File(data, "calendar_list.json").toPath(), "");
		server = PublisherServer.start(0, data);
		AppConstants.downloadUrl = "http://localhost:" + server.getAddress().getPort() + "/dl/cal/";
		CalendarDownloadActivity activity = Robolectric.setupActivity(CalendarDownloadActivity.class);
		waitForDownloads();
		assertEquals(activity.getString(ErrorEnum.DOWNLOAD_FILE_NO_DATA.messageStringId), text(activity, R.id.item_dc_error));
		// Stopped here because the field is reassigned; stopServer only stops the last server.
		server.stop(0);

		// decrypt failure: the files come encrypted with another key, and the app's key is no AES key,
		// so its decrypt fails every time; reloading the list and the data fails
		server = PublisherServer.start(0, new File("stubs/server/data"), "ANOTHER_KEY_16CH");
		AppConstants.downloadUrl = "http://localhost:" + server.getAddress().getPort() + "/dl/cal/";
		// One calendar is marked as downloaded, so the data reload has a file to fetch.
		settings.edit().putStringSet("DOWNLOADED_CAL_CODES", Set.of("83211316")).apply();
		// The key is static and shared, so the finally block puts it back for later tests.
		String key = AesDecrypter.defaultKey;
		AesDecrypter.defaultKey = "NOT_AN_AES_KEY";
		try {
			shadowOf(activity).clickMenuItem(R.id.download_calendar_action_reload);
			waitForDownloads();
			assertEquals(activity.getString(ErrorEnum.DOWNLOAD_FILE_DECRYPT.messageStringId), text(activity, R.id.item_dc_error));
			shadowOf(activity).clickMenuItem(R.id.download_calendar_action_reload_calendars_data);
			waitForDownloads();
			// 0/1 means no calendar completed, and no data file is left behind.
			assertTrue(text(activity, R.id.item_dc_etat_download).endsWith(" : 0/1"));
			assertFalse(new File(app.getFilesDir(), "calendar_83211316.txt").exists());
		} finally {
			AesDecrypter.defaultKey = key;
		}
	}
}
