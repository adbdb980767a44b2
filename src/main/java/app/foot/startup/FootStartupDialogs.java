/*
 * Static helpers the calendar activity calls at startup for the football feature: a first-launch
 * notice, a check that data was ever downloaded, a check that at least one country and league are
 * selected, and a popup of upcoming matches of followed teams. They share the settings preferences
 * from CalendarUtils.getSettingsPreferences in mode 0. These hold the download timestamp, the last
 * popup time and the country, league and team sets. showNextMatches reads the application's
 * CalendarState match map and hands the matches it selects to MatchDayDialogFragment in its
 * NEXT_MATCH mode.
 */
package app.foot.startup;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.foot.FootConstants;
import app.foot.FootDataLoader;
import app.foot.matchlist.MatchDayDialogFragment;
import app.foot.text.FootNames;

import com.fendavel.common.AppUtils;
import com.fendavel.foot.objet.FootEvenement;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FootStartupDialogs {

    public static void showFirstLaunchDialog(final JusteUnCalendrierActivity activity, boolean has_internet, CalendarState calendar_state) {
        // Loading is started before any text is built, so it does not wait for the user's answer
        // to the dialog.
        FootDataLoader.loadEvents(activity.getApplicationContext(), calendar_state, true);

        Resources res = activity.getResources();

        String message = res.getString(R.string.foot_firstlaunch_dialog_txt1) + "\n" + res.getString(R.string.foot_firstlaunch_dialog_txt2);
        message += "\n" + res.getString(R.string.foot_firstlaunch_dialog_txt3);
        if(!has_internet)
            message += "\n\n" + res.getString(R.string.foot_firstlaunch_dialog_no_internet);
        // The two 2L values fill the format arguments of the notification text.
        message += "\n\n" + res.getString(R.string.foot_firstlaunch_dialog_info_notif, 2L, 2L);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.foot_firstlaunch_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settings_intent = new Intent(activity, PreferencesActivity.class);
                        settings_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The request code lets the activity tell this return from others in
                        // onActivityResult.
                        activity.startActivityForResult(settings_intent, 123112);
                    }
                })
                .setCancelable(false);

        builder.show();
    }

    // on vérifie si des données ont déjà été téléchargées, sinon on l'indique à l'utilisateur
    public static boolean checkDataDownloaded(final JusteUnCalendrierActivity activity)
    {
        SharedPreferences shared_preferences = CalendarUtils.getSettingsPreferences(activity.getApplicationContext(), 0);
        // A stored 0, or no key at all, counts as never downloaded.
        long last_download = shared_preferences.getLong(FootConstants.lastDownloadKey, 0);
        boolean has_download = last_download != 0;

        if(!has_download)
        {
            boolean has_internet = AppUtils.isNetworkAvailable(activity);

            Resources res = activity.getResources();

            String message = res.getString(R.string.foot_data_never_dl_dialog_txt1) + "\n" + res.getString(R.string.foot_data_never_dl_dialog_txt2);
            if(!has_internet)
                message += "\n\n" + res.getString(R.string.foot_data_never_dl_dialog_no_internet);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.foot_data_never_dl_dialog_title)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(message)
                    .setPositiveButton(R.string.foot_data_never_dl_dialog_bt_ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restarts the activity so its startup path runs again.
                            activity.recreate();
                        }
                    })
                    .setNegativeButton(R.string.foot_data_never_dl_dialog_bt_cancel, new DialogInterface.OnClickListener() {
                        
                        // Does nothing beyond the dialog's own dismissal.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.show();
        }

        // The result reflects only the stored timestamp. The dialog is shown without waiting, so
        // the user's choice does not change what is returned.
        return has_download;
    }

    // vérifie qu'au moins un pays et une ligue sont configurés
    public static boolean hasFootConfig(final JusteUnCalendrierActivity activity)
    {
        SharedPreferences shared_preferences = CalendarUtils.getSettingsPreferences(activity.getApplicationContext(), 0);

        Set<String> pays = shared_preferences.getStringSet("pref_foot_liste_pays", new HashSet<String>());

        // Countries are checked first, so when both sets are empty only the country toast appears.
        if (pays.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.toast_config_no_pays, Toast.LENGTH_LONG).show();
            return false;
        }

        Set<String> ligues = shared_preferences.getStringSet("pref_foot_liste_ligue", new HashSet<String>());

        if (ligues.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.toast_config_no_ligue, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public static void showNextMatches(final JusteUnCalendrierActivity activity)
    {
        Context context = activity.getApplicationContext();
        Resources res = context.getResources();

        SharedPreferences shared_preferences = CalendarUtils.getSettingsPreferences(context, 0);
        long now = AppUtils.toTimestamp(null);
        long last_shown = shared_preferences.getLong(FootConstants.lastInfoShownAtStartKey, 0);
        AppUtils.minutesBetween(now, last_shown);

        Set<String> teams = shared_preferences.getStringSet("pref_foot_liste_team", new HashSet<String>());
        // With no followed team, the method returns before recording the shown time.
        if (teams.isEmpty())
            return;

        GlobalDataApplication global_data_application = (GlobalDataApplication) context;
        CalendarState calendar_state = global_data_application.getCalendarState(null);
        Map<Integer, Map<String, List<FootEvenement>>> data = calendar_state.footData.getEventsByDateAndCode();
        if (data == null)
            return;

        // The time is saved before the scan, so it is updated even when no match turns up in the
        // next 30 days.
        shared_preferences.edit().putLong(FootConstants.lastInfoShownAtStartKey, now).apply();

        // Starts at the current day. Each pass reads the entry keyed by toDateInt(day) and then
        // moves one day ahead.
        Calendar day = Calendar.getInstance();

        boolean continuer = true;
        // Number of matches taken so far; it never goes past 3.
        int nb = 0;

        List<String> matches_txt = new ArrayList<String>();
        ArrayList<FootEvenement> evenements = new ArrayList<FootEvenement>();

        // au plus 3 matchs des équipes suivies sur les 30 prochains jours
        for (int i=0;i<30;i++)
        {
            // toDateInt must give the same encoding as the map's keys; otherwise every lookup
            // misses.
            Map<String, List<FootEvenement>> data_res = data.get(AppUtils.toDateInt(day));

            if (data_res != null)
            {
                for (List<FootEvenement> evs : data_res.values())
                {
                    for (FootEvenement ev : evs)
                    {
                        if (ev != null)
                        {
                            // A match qualifies if either side is followed. A match between two
                            // followed teams is still taken only once.
                            if (teams.contains(String.valueOf(ev.homeTeamId)) || teams.contains(String.valueOf(ev.awayTeamId))) {
                                nb++;
                                String equipe1 = FootNames.teamName(context, ev.homeTeamId);
                                String equipe2 = FootNames.teamName(context, ev.awayTeamId);

                                String match_txt = equipe1+" - "+equipe2;
                                matches_txt.add(match_txt+" "+AppUtils.formatDateAndTime(context, ev.date, true, true));

                                evenements.add(ev);

                                // Reaching 3 breaks the event loop here, then the league and day
                                // loops through continuer, skipping the day increment. Example: 2
                                // matches today and 2 tomorrow give today's 2 plus the first of
                                // tomorrow's in map iteration order.
                                if (nb >= 3) {
                                    continuer = false;
                                    break;
                                }

                            }
                        }
                    }
                    if (!continuer)
                        break;
                }
            }
            if (!continuer)
                break;

            day.add(Calendar.DATE, 1);
        }

        // Only the size of the text list is used; it equals nb and the size of evenements.
        int taille = matches_txt.size();
        if (taille == 0)
            return;

        String titre;
        // One match picks the singular title; two or three pick the plural.
        if(taille == 1)
            titre = res.getString(R.string.foot_toast_info_match_a_venir_title);
        else
            titre = res.getString(R.string.foot_toast_info_matchs_a_venir_title);


        try
        {
            FragmentManager fm = activity.getFragmentManager();
            DialogFragment dialogDetailJour = new MatchDayDialogFragment();
            Bundle arguments = new Bundle();
            // The fragment reads type, titre and listeEvenement. NEXT_MATCH puts all events in one
            // group with its header hidden.
            arguments.putString("type", "NEXT_MATCH");
            arguments.putString("titre", titre);
            arguments.putParcelableArrayList("listeEvenement", evenements);
            dialogDetailJour.setArguments(arguments);
            dialogDetailJour.show(fm, "dialog");
        }
        catch(ClassCastException cce)
        {
            // The popup is skipped, but the saved shown time has already been updated.
            Log.d("FOOT", "Can't get the fragment manager with context before create FootDialogDetailJourFragment", cce);
        }

    }
}
