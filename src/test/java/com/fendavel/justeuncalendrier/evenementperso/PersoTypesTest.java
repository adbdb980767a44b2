/*
 * Robolectric tests that drive the personal event types through the list screen, the editor, the
 * colour picker and the font chooser by clicking their real views. Robolectric only records
 * started activities, so each test builds the next activity from the recorded intent and hands
 * results back by hand with receiveResult, from chooser to editor, editor to list and list to main
 * screen. openList stores the main screen and the list's intent in fields, and later result
 * handoffs depend on them. It must run before edit or any use of main. Types are saved straight to
 * the database with saveType and then read back through InformationPersoDao.
 */
package com.fendavel.justeuncalendrier.evenementperso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fendavel.common.AppConstants;
import com.fendavel.common.database.InformationPersoDao;
import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.fontchooser.FontChooserActivity;
import com.fendavel.justeuncalendrier.objet.CalendarState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import lib.colorpicker.view.dialog.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class PersoTypesTest {
	/**
	 * The settings preferences and the DAO both read through this application context, so values
	 * written here are the ones the activities see.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by openList and replaced on each call, so results always go to the most recently opened
	 * main screen.
	 */
	private JusteUnCalendrierActivity main;
	/**
	 * Kept so the list's result can later be matched to the request the main screen made.
	 */
	private Intent listIntent;

	/** Opens the main screen (past its first launch) and, from it, the list for 123456. */
	private PersoTypeListActivity openList() {
		// Marks the first launch as done before the main screen is built, so it starts as an
		// ordinary launch.
		CalendarUtils.getSettingsPreferences(context, 0).edit().putBoolean(AppConstants.firstLaunchPrefKey, false).apply();
		main = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup().get();
		main.startActivityForResult(new Intent(main, PersoTypeListActivity.class), 123456);
		// Robolectric queues the started intent instead of launching it, and this call takes it
		// off the queue.
		listIntent = shadowOf(main).getNextStartedActivity();
		// The list is built from that intent, so it gets exactly the extras the main screen put on
		// it.
		return Robolectric.buildActivity(PersoTypeListActivity.class, listIntent).setup().get();
	}

	/**
	 * Rows sit at even positions in the list layout with one other view after each, so index 1
	 * reads child 2.
	 */
	private ViewGroup row(PersoTypeListActivity list, int index) {
		return (ViewGroup) ((ViewGroup) list.findViewById(R.id.evenement_perso_liste_layout)).getChildAt(2 * index);
	}

	private int saveType(String libelle, boolean visible) {
		// The type is built with a null id, and the tests expect saveType to create a new row and
		// return its id.
		PersoType type = new PersoType(null);
		type.setLibelle(libelle);
		type.setVisible(visible);
		// The long id is cast to int because the tests compare it with int extras and int type
		// ids.
		return (int) InformationPersoDao.saveType(context, type);
	}

	/** Opens the editor with a row's edit button. */
	private InfoPersoTypeEditActivity edit(PersoTypeListActivity list, int index) {
		// Child 1 of a row is its edit button, and child 0 is the clickable area the other tests
		// use.
		row(list, index).getChildAt(1).performClick();
		IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		// Checking the request code proves the edit button started the editor.
		assertEquals(15515, request.requestCode);
		return Robolectric.buildActivity(InfoPersoTypeEditActivity.class, request.intent).setup().get();
	}

	@Test
	public void createdTypeIsAppliedByTheMainScreenAndListedAfterItsRestart() {
		PersoTypeListActivity list = openList();
		// With nothing saved yet, the list starts empty.
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.evenement_perso_liste_layout)).getChildCount());
		list.findViewById(R.id.evenement_perso_bt_add).performClick();
		// Keeps the editor's request intent so the editor's result can later be delivered to the
		// list against it.
		Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		InfoPersoTypeEditActivity edit = Robolectric.buildActivity(InfoPersoTypeEditActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.info_perso_type_edit_libelle)).setText("Sport");
		edit.findViewById(R.id.info_perso_type_edit_color).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.setColor(0xFF3366CC);
		// The colour only counts once the positive button confirms it.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the symbol comes from the font chooser
		edit.findViewById(R.id.info_perso_type_edit_bt_symbol).performClick();
		IntentForResult fontRequest = shadowOf(edit).getNextStartedActivityForResult();
		FontChooserActivity chooser = Robolectric.buildActivity(FontChooserActivity.class, fontRequest.intent).setup().get();
		// The chooser layout holds its symbol grid as child 1.
		GridView grid = (GridView) ((ViewGroup) chooser.findViewById(R.id.font_chooser_layout)).getChildAt(1);
		// Builds the view of the grid's first cell and clicks it, as a user picking the first
		// symbol would.
		grid.getAdapter().getView(0, null, grid).performClick();
		// Delivers the chooser's result to the editor so the chosen symbol reaches the form before
		// saving.
		shadowOf(edit).receiveResult(fontRequest.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		edit.findViewById(R.id.info_perso_type_edit_bt_save).performClick();

		// The list is expected to finish itself and pass the creation on with IS_CREATION set.
		shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(list.isFinishing());
		assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("IS_CREATION", false));
		// Handing the list's result to the main screen should switch it to personal events,
		// filtered on the new type.
		shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		CalendarState state = main.getAppState();
		assertEquals(CalendrierModeEnum.EVENEMENT_PERSO, state.getDisplayMode());
		assertEquals("Sport", state.getCustomFilter().getLibelle());

		// the restarted main screen loads the saved type from the database
		ViewGroup clickable = (ViewGroup) row(openList(), 0).getChildAt(0);
		assertEquals(0xFF3366CC, ((ColorDrawable) clickable.getChildAt(0).getBackground()).getColor());
		TextView symbol = (TextView) clickable.getChildAt(1);
		assertEquals("\uF072", symbol.getText().toString());
		// The symbol must come back with a typeface set as well as its text.
		assertNotNull(symbol.getTypeface());
		assertEquals("Sport", ((TextView) clickable.getChildAt(2)).getText().toString());
	}

	@Test
	public void editSavesTheLabelAndEveryFlagComesBackAsSaved() {
		int id = saveType("Avant", true);
		InfoPersoTypeEditActivity edit = edit(openList(), 0);
		EditText libelle = edit.findViewById(R.id.info_perso_type_edit_libelle);
		assertEquals("Avant", libelle.getText().toString());
		// A label with an accented letter checks that it survives the save and the reload.
		libelle.setText("Après");
		// visible, active, recurring, all day, reminder, locked, hidden
		int[] ids = {R.id.info_perso_type_edit_visible, R.id.info_perso_type_edit_active, R.id.info_perso_type_edit_recurring,
				R.id.info_perso_type_edit_all_day, R.id.info_perso_type_edit_reminder, R.id.info_perso_type_edit_locked,
				R.id.info_perso_type_edit_hidden};
		// Values are mixed true and false, so a checkbox saved into the wrong field shows up as a
		// mismatch.
		boolean[] flags = {false, true, true, false, false, true, true};
		for (int i = 0; i < ids.length; i++) {
			((CheckBox) edit.findViewById(ids[i])).setChecked(flags[i]);
		}
		edit.findViewById(R.id.info_perso_type_edit_bt_save).performClick();
		// Editing an existing type returns that type's own id.
		assertEquals(id, shadowOf(edit).getResultIntent().getIntExtra("ID_INFO_PERSO_TYPE", 0));
		// The default is true, so an editor that left out IS_CREATION would fail here.
		assertEquals(false, shadowOf(edit).getResultIntent().getBooleanExtra("IS_CREATION", true));

		PersoType saved = InformationPersoDao.findType(context, id);
		assertEquals("Après", saved.getLibelle());
		// Getters are listed in the same order as the checkboxes, so the two arrays are compared
		// position by position.
		boolean[] read = {saved.isVisible(), saved.isModel(), saved.isAlignRight(), saved.isNotifyInAdvance(), saved.isNotifySameDay(),
				saved.isShowAge(), saved.isShowTimeRemaining()};
		// Comparing the arrays as strings puts every flag into one failure message.
		assertEquals(Arrays.toString(flags), Arrays.toString(read));
	}

	@Test
	public void deleteRemovesTheTypeAndReturnsNoTypeToApply() {
		int id = saveType("Vacances", true);
		InfoPersoTypeEditActivity edit = edit(openList(), 0);
		edit.findViewById(R.id.info_perso_type_edit_bt_delete).performClick();
		// The delete only happens once the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper so the delete has finished before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(InformationPersoDao.findType(context, id));
		// The default of -1 makes a missing extra fail, while 0 means no type to apply.
		assertEquals(0, shadowOf(edit).getResultIntent().getIntExtra("ID_INFO_PERSO_TYPE", -1));
	}

	@Test
	public void useButtonListsOnlyVisibleTypesAndSwitchesTheMainScreenToThePickedOne() {
		// The hidden type is saved first, so it would be row 0 if the list failed to filter it
		// out.
		saveType("Caché", false);
		int id = saveType("Anniversaire", true);
		PersoTypeListActivity list = openList();
		// Two children means exactly one row, together with the view that follows it.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.evenement_perso_liste_layout)).getChildCount());
		ViewGroup clickable = (ViewGroup) row(list, 0).getChildAt(0);
		// The use button is the last child of the row's clickable area.
		clickable.getChildAt(clickable.getChildCount() - 1).performClick();

		CalendarState state = main.getAppState();
		assertEquals(CalendrierModeEnum.EVENEMENT_PERSO, state.getDisplayMode());
		assertEquals(id, (int) state.getCustomFilter().getTypeId());
		assertTrue(list.isFinishing());
		// The list ends by showing a toast telling the user how to add events.
		assertEquals(main.getString(R.string.info_perso_toast_clic_to_add), ShadowToast.getTextOfLatestToast());
	}
}
