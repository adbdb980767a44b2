package com.fendavel.justeuncalendrier.menu;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;

/** Barre d'action de l'écran principal : vue personnalisée affichant l'année du mois affiché. */
public class ActionBarMenuHelper {

    /** pose la vue personnalisée (R.layout.action_bar_menu) dans la barre d'action */
    public static void setupActionBar(JusteUnCalendrierActivity activity, ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.action_bar_menu, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        refreshMenu(activity);
    }

    /** met à jour l'année affichée (celle du mois affiché, suivie par CalendarState.getTodayYear) */
    public static void refreshMenu(JusteUnCalendrierActivity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        TextView yearView = (TextView) actionBar.getCustomView().findViewById(R.id.menu_year);
        yearView.setText(String.valueOf(activity.getAppState().getTodayYear()));
    }
}
