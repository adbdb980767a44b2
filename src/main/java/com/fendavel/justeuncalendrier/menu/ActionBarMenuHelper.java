/*
 * Static helpers that install and update the custom action bar view of JusteUnCalendrierActivity.
 * setupActionBar inflates R.layout.action_bar_menu and wires its buttons to the activity's state
 * and to the list and settings screens. It then calls refreshMenu so the year and the normal-mode
 * button match the state from the start. refreshMenu touches only views already installed, so it
 * does nothing until setupActionBar has run with a non-null bar, and applyButtonColor tints the
 * image buttons separately.
 */
package com.fendavel.justeuncalendrier.menu;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.evenementperso.PersoTypeListActivity;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;

/**
 * Barre d'action de l'écran principal : vue personnalisée affichant l'année du mois affiché et les
 * actions de l'écran (mois du jour, types d'informations perso, réglages, retour au mode normal).
 */
public class ActionBarMenuHelper {

    /** pose la vue personnalisée (R.layout.action_bar_menu) dans la barre d'action */
    public static void setupActionBar(final JusteUnCalendrierActivity activity, ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        // Inflated without a parent; its layout parameters come from setCustomView below.
        View view = activity.getLayoutInflater().inflate(R.layout.action_bar_menu, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM alone replaces every other display option, so the title,
        // home and logo are hidden and only the custom view remains.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // la vue prend toute la barre, à la couleur d'entête du thème
        if (view.getParent() instanceof Toolbar) {
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        }
        // mois du jour : la position 5000 est celle du mois courant
        view.findViewById(R.id.menu_today).setOnClickListener(v -> activity.getAppState().getPageNavigator().goToPage(5000));
        // types d'informations perso : onActivityResult (123456) relance l'écran
        view.findViewById(R.id.menu_perso).setOnClickListener(v ->
                activity.startActivityForResult(new Intent(activity, PersoTypeListActivity.class), 123456));
        // réglages : au retour, onActivityResult relance l'écran pour montrer les changements
        view.findViewById(R.id.menu_settings).setOnClickListener(v ->
                activity.startActivityForResult(new Intent(activity, PreferencesActivity.class), 1));
        // fin de la saisie perso : l'écouteur de mode relance l'écran
        view.findViewById(R.id.menu_normal).setOnClickListener(v -> activity.getAppState().setDisplayMode(CalendrierModeEnum.NORMAL));
        // Without this call the year and the menu_normal button would stay as inflated until the
        // next refresh.
        refreshMenu(activity);
    }

    /** met à jour l'année affichée (celle du mois affiché, suivie par CalendarState.getShownYear) et
     * le bouton de retour au mode normal, visible en mode EVENEMENT_PERSO */
    public static void refreshMenu(JusteUnCalendrierActivity activity) {
        ActionBar actionBar = activity.getActionBar();
        // Returns quietly when the activity has no action bar or setupActionBar has not installed
        // its view yet.
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        TextView yearView = (TextView) actionBar.getCustomView().findViewById(R.id.menu_year);
        yearView.setText(String.valueOf(activity.getAppState().getShownYear()));
        // GONE rather than INVISIBLE, so in normal mode the button takes no room in the bar.
        actionBar.getCustomView().findViewById(R.id.menu_normal).setVisibility(activity.isEvenementPersoMode() ? View.VISIBLE : View.GONE);
    }

    /** colore les boutons de la barre (couleur de texte d'entête du thème) */
    public static void applyButtonColor(View customView, int color) {
        // customView must be a ViewGroup, otherwise the cast throws ClassCastException.
        ViewGroup group = (ViewGroup) customView;
        // Only direct ImageView children are tinted; an ImageView nested in another group keeps
        // its color.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                ((ImageView) group.getChildAt(i)).setColorFilter(color);
            }
        }
    }
}
