/*
 * Robolectric tests of the theme editor's export and import of colours through a local HTTP
 * server, started before each test and stopped after it. confirm clicks a preference and the
 * positive button of its dialog, and importTheme then types a number into the prompt that follows.
 * The server answers asynchronously, so await idles the main looper until the expected dialog,
 * toast or colour appears.
 */
package com.fendavel.justeuncalendrier.settings.bo;

import static com.fendavel.justeuncalendrier.settings.SettingsTest.app;
import static com.fendavel.justeuncalendrier.settings.SettingsTest.click;
import static com.fendavel.justeuncalendrier.settings.SettingsTest.find;
import static com.fendavel.justeuncalendrier.settings.SettingsTest.fragment;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.fendavel.justeuncalendrier.LocalPublisher;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.screens.themes.editor.ThemeEditorActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ThemeTransferTest {
	private HttpServer server;
	private PreferenceFragment editor;

	@Before
	public void openThemeEditor() throws Exception {
		server = LocalPublisher.start();
		// Theme 2 is the theme whose display preferences the export test sets and reads.
		Intent intent = new Intent(app(), ThemeEditorActivity.class).putExtra("themeId", 2);
		editor = fragment(Robolectric.buildActivity(ThemeEditorActivity.class, intent).setup().get());
	}

	@After
	public void stopServer() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void exportThenImportRestoresTheThemeColours() {
		SharedPreferences theme = CalendarUtils.getDisplayPreferences(app(), 2);
		theme.edit().putInt("color_bg_day", 0xff123456).putInt("color_bg_today", 0).commit();
		confirm("pref_export_theme");
		// The dialog passed in is the confirmation just clicked; await returns the next dialog,
		// which holds the server's answer.
		AlertDialog sent = await(ShadowAlertDialog.getLatestAlertDialog());
		sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// After the neutral click, the clipboard's first item holds the theme number that is
		// imported below.
		String number = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		// Clearing the theme first means the colour read after the import can only come from the
		// server.
		theme.edit().clear().commit();
		importTheme(number);
		await(() -> theme.getInt("color_bg_day", 0) == 0xff123456);
		// bgToday was 0, so the export left it out and the import writes the default under its key
		assertEquals(0xffffffff, theme.getInt("color_bg_today", 0));
	}

	@Test
	public void unknownNumberAndNoConnectionAreReported() {
		importTheme("999");
		// The expected toast is the 404 message with the number in parentheses appended, here
		// "(999)".
		String notFound = app().getString(R.string.theme_import_error_404) + "(999)";
		await(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
		// No await after this confirm: the no-internet message is expected at once, without any
		// server answer.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		confirm("pref_export_theme");
		assertEquals(app().getString(R.string.export_theme_error_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private void confirm(String key) {
		click(editor, key);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main looper, so the next dialog is already
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void importTheme(String number) {
		confirm("pref_import_theme");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		find(prompt.getWindow().getDecorView(), EditText.class).setText(number);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the publisher's answer, run on the main looper. */
	private static AlertDialog await(AlertDialog shown) {
		// Compares by identity, so any newer dialog ends the wait.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void await(BooleanSupplier done) {
		// At most 250 rounds of 20 ms, about 5 s, before the final assertion fails.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}
}
