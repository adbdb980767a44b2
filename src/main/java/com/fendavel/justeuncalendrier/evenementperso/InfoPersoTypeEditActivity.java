/*
 * Edits one PersoType in a form. onCreate loads the type by id or starts a blank one, fills the
 * text fields and check boxes, and wires the five color buttons, the symbol chooser, save and
 * delete. A color changes in the in-memory type as soon as its picker is confirmed, and
 * refreshViews redraws the swatches; the label and check boxes are copied into the type only by
 * save. save writes through InformationPersoDao, registers the saved type in the shared
 * CalendarState filters and returns through finishWithResult.
 */
package com.fendavel.justeuncalendrier.evenementperso;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavel.common.AppUtils;
import com.fendavel.common.FontHelper;
import com.fendavel.common.database.InformationPersoDao;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.fontchooser.FontChooserActivity;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import lib.colorpicker.view.dialog.ColorPickerDialog;

/**
 * Crée, modifie ou supprime un type d'information perso. Ouvert avec ID_INFO_PERSO_TYPE (0 ou
 * absent = création), il renvoie ID_INFO_PERSO_TYPE et IS_CREATION à l'appelant.
 */
public class InfoPersoTypeEditActivity extends AppCompatActivity {
    /**
     * Never null after onCreate: either the stored type or a new PersoType.
     */
    private PersoType type;
    /**
     * True whenever findType returned nothing, including for a non-zero id it could not resolve.
     */
    private boolean isCreation;
    private EditText libelleView;
    private EditText textView;
    private TextView symbolView;
    /** Boutons de couleur : barre, texte, fond du texte, symbole, fond du symbole. */
    private final int[] colorButtonIds = {R.id.info_perso_type_edit_color, R.id.info_perso_type_edit_text_color,
            R.id.info_perso_type_edit_bg_color, R.id.info_perso_type_edit_symbol_color, R.id.info_perso_type_edit_symbol_bg_color};
    /** Cases : visible, actif, récurrent, journée entière, rappel, verrouillé, masqué. */
    private final int[] flagIds = {R.id.info_perso_type_edit_visible, R.id.info_perso_type_edit_active,
            R.id.info_perso_type_edit_recurring, R.id.info_perso_type_edit_all_day, R.id.info_perso_type_edit_reminder,
            R.id.info_perso_type_edit_locked, R.id.info_perso_type_edit_hidden};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_perso_type_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int typeId = getIntent().getIntExtra("ID_INFO_PERSO_TYPE", 0);
        if (typeId != 0) {
            type = InformationPersoDao.findType(this, typeId);
        }
        isCreation = type == null;
        if (isCreation) {
            type = new PersoType(null);
        }
        getSupportActionBar().setTitle(isCreation ? R.string.info_perso_type_edit_titre_creation : R.string.info_perso_type_edit_titre);

        libelleView = (EditText) findViewById(R.id.info_perso_type_edit_libelle);
        textView = (EditText) findViewById(R.id.info_perso_type_edit_text);
        symbolView = (TextView) findViewById(R.id.info_perso_type_edit_symbol);
        libelleView.setText(type.getLibelle());
        textView.setText(type.getText());
        // The getters must stay in the same order as flagIds, since index i sets the i-th check
        // box and save reads them back in that order.
        boolean[] flags = {type.isVisible(), type.isModel(), type.isAlignRight(), type.isNotifyInAdvance(), type.isNotifySameDay(), type.isShowAge(), type.isShowTimeRemaining()};
        for (int i = 0; i < flagIds.length; i++) {
            ((CheckBox) findViewById(flagIds[i])).setChecked(flags[i]);
        }
        for (int i = 0; i < colorButtonIds.length; i++) {
            // The loop variable changes, so each lambda captures its own final copy of the button
            // position.
            final int index = i;
            findViewById(colorButtonIds[i]).setOnClickListener(v -> pickColor(index));
        }
        // Starts the font chooser with request code 45855; onActivityResult takes its answer when
        // the result code is 45855 and data is present.
        findViewById(R.id.info_perso_type_edit_bt_symbol).setOnClickListener(
                v -> startActivityForResult(new Intent(this, FontChooserActivity.class), 45855));
        findViewById(R.id.info_perso_type_edit_bt_save).setOnClickListener(v -> save());
        Button buttonDelete = (Button) findViewById(R.id.info_perso_type_edit_bt_delete);
        // A new type has nothing stored to delete, so its delete button is hidden.
        if (isCreation) {
            buttonDelete.setVisibility(View.GONE);
        } else {
            buttonDelete.setOnClickListener(v -> confirmDelete());
        }
        refreshViews();
    }

    /** The up button closes this screen, which has no parent screen. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * The index follows colorButtonIds: 0 bar, 1 text, 2 text background, 3 symbol, 4 symbol
     * background; any index above 3 falls to the symbol background.
     */
    private int colorAt(int index) {
        switch (index) {
            case 0: return type.getColorValue();
            case 1: return type.getTextColorValue();
            case 2: return type.getBackgroundColorValue();
            // The symbol color is held as a string and parsed here; a missing or unparsable value
            // shows as 0, fully transparent black.
            case 3: return parseColor(type.getSymbolColor());
            default: return type.getSymbolBackgroundColorValue();
        }
    }

    private void setColorAt(int index, int color) {
        // Every color except the bar's is stored as the hex string from AppUtils.toHexColor; the
        // bar keeps the int.
        String hex = AppUtils.toHexColor(color);
        switch (index) {
            case 0: type.setColor(color); break;
            case 1: type.setTextColor(hex); break;
            case 2: type.setBackgroundColor(hex); break;
            case 3: type.setSymbolColor(hex); break;
            default: type.setSymbolBackgroundColor(hex);
        }
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }

    private void pickColor(final int index) {
        final ColorPickerDialog dialog = new ColorPickerDialog(this, colorAt(index));
        // La transparence n'est proposée que pour les fonds.
        dialog.setShowAlpha(index == 2 || index == 4);
        // Cancel only closes the dialog; the type changes, and the views are redrawn, only on OK.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dlg, which) -> { });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dlg, which) -> {
            setColorAt(index, dialog.getColor());
            refreshViews();
        });
        dialog.show();
    }

    /** Pastille de chaque couleur sur son bouton, et aperçu du symbole. */
    private void refreshViews() {
        for (int i = 0; i < colorButtonIds.length; i++) {
            // A new drawable for each button on every refresh, 48 by 48 px with a 2 px gray
            // border, shown at the right end of the button.
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(colorAt(i));
            swatch.setStroke(2, Color.GRAY);
            swatch.setSize(48, 48);
            ((Button) findViewById(colorButtonIds[i])).setCompoundDrawablesWithIntrinsicBounds(null, null, swatch, null);
        }
        // The current text field is copied into the type so FontHelper.applyStyle previews what is
        // typed.
        type.setText(textView.getText().toString());
        FontHelper.applyStyle(this, symbolView, type, 30, Color.BLACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FONT_CARACTERE holds the chosen character and FONT_TYPE its font.
        if (resultCode == 45855 && data != null) {
            type.setSymbol(data.getStringExtra("FONT_CARACTERE"));
            type.setSymbolFont(data.getStringExtra("FONT_TYPE"));
            refreshViews();
        }
    }

    private void save() {
        type.setLibelle(libelleView.getText().toString());
        type.setText(textView.getText().toString());
        // Reads each check box in flagIds order, so flags[i] matches the index used in onCreate.
        boolean[] flags = new boolean[flagIds.length];
        for (int i = 0; i < flagIds.length; i++) {
            flags[i] = ((CheckBox) findViewById(flagIds[i])).isChecked();
        }
        type.setVisible(flags[0]);
        type.setModel(flags[1]);
        type.setAlignRight(flags[2]);
        type.setNotifyInAdvance(flags[3]);
        type.setNotifySameDay(flags[4]);
        type.setShowAge(flags[5]);
        type.setShowTimeRemaining(flags[6]);
        // saveType's result is cast to int; a value of 0 or less is treated as a failure, sent
        // back as id 0 and not added to the filters.
        int id = (int) InformationPersoDao.saveType(this, type);
        if (id > 0) {
            // l'écran principal cherche le type créé dans les filtres chargés à son ouverture
            ((GlobalDataApplication) getApplicationContext()).getCalendarState(null).getCustomFilters().put(id, type);
        }
        finishWithResult(id > 0 ? id : 0, isCreation);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.info_perso_type_edit_confirm_delete, type.getLibelle()))
                .setPositiveButton(R.string.info_perso_type_edit_bt_delete, (dialog, which) -> {
                    // Deletes by the stored type id, then returns id 0 with IS_CREATION false.
                    InformationPersoDao.deleteType(this, type.getTypeId());
                    // Plus rien à appliquer : la liste se ferme et l'écran principal recharge les types.
                    finishWithResult(0, false);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Save and delete both return result code 15515; the caller tells them apart by
     * ID_INFO_PERSO_TYPE, which is 0 after a delete or a failed save, and by IS_CREATION, while
     * LIBELLE_MODELE carries the type's label.
     */
    private void finishWithResult(int typeId, boolean creation) {
        Intent intent = new Intent();
        intent.putExtra("ID_INFO_PERSO_TYPE", typeId);
        intent.putExtra("IS_CREATION", creation);
        intent.putExtra("LIBELLE_MODELE", type.getLibelle());
        setResult(15515, intent);
        finish();
    }
}
