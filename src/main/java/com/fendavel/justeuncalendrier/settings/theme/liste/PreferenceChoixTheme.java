/*
 * Lists a fixed set of themes as rows, each with a radio button, a colour preview and, for
 * editable themes, an edit button. The chosen theme id is saved in the settings preferences of the
 * widget given in the extras. getView creates the container and fills it through rebuildList,
 * which can be called again to redraw with fresh data. The radio buttons sit in separate rows
 * rather than one group, so onCheckedChanged keeps only one checked by hand before saving the
 * choice.
 */
package com.fendavel.justeuncalendrier.settings.theme.liste;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.screens.themes.editor.ThemeEditorActivity;
import com.fendavel.justeuncalendrier.settings.bo.ThemeConstants;
import com.fendavel.justeuncalendrier.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceChoixTheme extends Preference implements CompoundButton.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The app's default theme first, then fixed theme ids; a row is built for each, in this order.
     */
    List<Integer> themeIds = Arrays.asList(AppUtils.getDefaultTheme(), 2, 3, 4, 20, 21, 22, 23);
    /**
     * Buttons of the current build, cleared on each rebuild so onCheckedChanged only touches the
     * ones shown.
     */
    List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Null until getView runs, and rebuildList does nothing before then.
     */
    private View container;
    /**
     * Read from the extras on each rebuild; it is 0 when the extra is missing.
     */
    private int widgetId = 0;

    public PreferenceChoixTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rebuildList() {
        if (container == null)
            return;
        ((LinearLayout) container).removeAllViews();
        radioButtons.clear();
        widgetId = getExtras().getInt("widgetId");
        int themeId = CalendarUtils.getSettingsPreferences(getContext(), widgetId).getInt("pref_theme_id", AppUtils.getDefaultTheme());
        if (!themeIds.contains(themeId))
            themeId = AppUtils.getDefaultTheme();

        LinearLayout explanation = new LinearLayout(getContext());
        explanation.setOrientation(LinearLayout.VERTICAL);
        TextView explanation1 = new TextView(getContext());
        explanation1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        explanation1.setText(R.string.pref_theme_explication1);
        explanation.addView(explanation1);

        TextView explanation2 = new TextView(getContext());
        explanation2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        explanation2.setText(R.string.pref_theme_explication2);
        explanation.addView(explanation2);

        ((LinearLayout) container).addView(explanation);

        for (int id : themeIds) {
            // The label resource is looked up by a name built from the id, so id 3 gives
            // "pref_theme3_libelle"; a missing resource yields 0 and the button stays without
            // text.
            int labelid = getContext().getResources().getIdentifier("pref_theme" + id + "_libelle", "string", getContext().getPackageName());

            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton button = new RadioButton(getContext());
            if (themeId == id)
                button.setChecked(true);
            button.setPadding(10, 0, 10, 0);
            // The view id equals the theme id, and onCheckedChanged reads it back as the value to
            // save.
            button.setId(id);
            if (labelid != 0)
                button.setText(labelid);
            button.setOnCheckedChangeListener(this);

            layout.addView(button);
            radioButtons.add(button);

            layout.addView(createPreviewRow(id));

            Button editBtn = new Button(getContext());
            editBtn.setBackgroundResource(android.R.drawable.ic_menu_edit);
            editBtn.setPadding(20, 0, 20, 0);
            // Only themes in ThemeConstants.themeGroupIds open the editor, which receives the
            // theme id as "themeId".
            if (ThemeConstants.themeGroupIds.contains(id)) {
                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ThemeEditorActivity.class);
                        intent.putExtra("themeId", id);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the previews line up
                // across rows.
                editBtn.setVisibility(View.INVISIBLE);
            }
            layout.addView(editBtn);

            ((LinearLayout) container).addView(layout);
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled view passed in is returned as it is; the list is built only when a new
        // container is created here.
        container = convertView;
        if (container == null) {
            container = new LinearLayout(getContext());
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
            rebuildList();
        }
        return container;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RadioButton clicked = (RadioButton) buttonView;
        // Listeners are detached while the other buttons are unchecked, so setChecked(false) does
        // not call back into this method; they are reattached afterwards.
        for (RadioButton b : radioButtons) {
            b.setOnCheckedChangeListener(null);
        }
        // Takes the clicked button's id when it is found in the list, and otherwise stays 0.
        int idChecked = 0;
        for (RadioButton b : radioButtons) {
            if (b.getId() != clicked.getId())
                b.setChecked(false);
            else
                idChecked = b.getId();
        }
        for (RadioButton b : radioButtons) {
            b.setOnCheckedChangeListener(this);
        }
        // Saved in the widget's settings preferences; apply() writes asynchronously.
        CalendarUtils.getSettingsPreferences(getContext(), widgetId).edit().putInt("pref_theme_id", idChecked).apply();
    }

    private View createPreviewRow(int themeId) {
        boolean isDebug = AppUtils.isDebug();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Weight 1 lets the preview take the width left between the radio button and the edit
        // button.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        layout.setPadding(20, 0, 40, 0);

        // Colours come from that theme's display preferences, so edits made for the theme show
        // here after a rebuild.
        ThemeColors colors = CalendarUtils.buildTheme(themeId, CalendarUtils.getDisplayPreferences(getContext(), themeId));

        layout.addView(createSwatch(colors.bgDay, colors.textDay, R.string.pref_theme_day));
        layout.addView(createSwatch(colors.bgToday, colors.textToday, R.string.pref_theme_today));

        // The ferie swatch is left out when AppUtils.isDebug() is true.
        if (!isDebug)
            layout.addView(createSwatch(colors.bgFerie, colors.textFerie, R.string.pref_theme_ferie));

        layout.addView(createSwatch(colors.bgWeekend1, colors.textWeekend1, R.string.pref_theme_weekend1));
        layout.addView(createSwatch(colors.bgWeekend2, colors.textWeekend2, R.string.pref_theme_weekend2));

        return layout;
    }

    /**
     * The swatch is filled with bg, has a 1-pixel border in the shade from CalendarUtils.darken
     * and uses the given text colour; weight 1 makes the swatches share the row equally.
     */
    private View createSwatch(int bg, int text, int label) {
        TextView res = new TextView(getContext());
        res.setTextColor(text);
        res.setText(label);
        res.setPadding(5, 0, 5, 0);
        res.setGravity(Gravity.CENTER);

        GradientDrawable border = new GradientDrawable();
        border.setColor(bg);
        border.setStroke(1, CalendarUtils.darken(bg));
        res.setBackground(border);

        res.setMaxWidth(140);
        res.setMaxHeight(60);
        res.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return res;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
