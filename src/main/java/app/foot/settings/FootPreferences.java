/*
 * Fills the football part of a settings screen with three linked multi-select lists: countries,
 * leagues of the chosen countries, and teams of the chosen leagues. applyFootPreferences is the
 * entry point. It shows two download timestamps and prunes saved league and team choices that no
 * longer fit the saved countries. It then rereads the saved sets and rebuilds the country, league
 * and team lists in that order. League entry values are keys made by FootNames.joinKey from a
 * country code, team entry values are team ids as strings, and a league's teams come from the
 * CalendarState's footData map from league key to team ids.
 */
package app.foot.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import com.fendavel.common.AppUtils;
import com.fendavel.foot.objet.IdLabelPair;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.settings.main.MainSettingsFragment;

import app.foot.FootConstants;
import app.foot.text.FootNames;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FootPreferences {


    /**
     * Counts taps on the last-start preference; being static, taps add up across every listener
     * this class installs until the count reaches 15 and is reset to 0.
     */
    private static int clickCount=0;

    /**
     * Builds the team list from the given leagues, with chosen teams first and each group sorted
     * by label, and writes a summary only when the summary was left empty.
     */
    static public void updateTeamPreference(final Context context, int id, final MainSettingsFragment fragment, Set<String> listeLigue, Set<String> listeTeam){
        // An id of 0 is passed as null to getCalendarState.
        CalendarState calendarState= ((GlobalDataApplication)context.getApplicationContext()).getCalendarState(id ==0? null:id);
        final Resources resources = context.getResources();
        final MultiSelectListPreference team = (MultiSelectListPreference) fragment.findPreference("pref_foot_liste_team");
        if(team!=null){

            List<IdLabelPair> otherItems = new ArrayList<>();
            List<IdLabelPair> selectedItem = new ArrayList<>();
            List<String> selectedLabels = new ArrayList<>();
            // With no league chosen the summary becomes a fixed hint, so it is not empty and the
            // summary block below is skipped; the entry lists end up empty and the click listener
            // shows the no-team dialog.
            if (listeLigue.isEmpty()) {
                team.setSummary(R.string.pref_foot_team_no_ligue);
            }else {
                // Clearing the summary is what lets the empty-summary check below build a fresh
                // one.
                team.setSummary("");
                Set<Integer> equipes;
                for(String ligue: listeLigue){
                    // A league key missing from the map adds no teams.
                    equipes = calendarState.footData.getIdsByCode().get(ligue);
                    if(equipes!=null) {
                        for (Integer equipe:equipes) {
                            String teamLabel = FootNames.teamName(context,equipe);
                            // The entry label carries the short country and short league before
                            // the team name, while selectedLabels keeps the team name alone for
                            // the summary; a team id found under two chosen leagues yields two
                            // entries.
                            String label = FootNames.leagueLabel(context,ligue,true,true)+" : "+teamLabel;
                            IdLabelPair item = new IdLabelPair(equipe,label);
                            // Saved team choices are id strings, so the Integer id is turned into
                            // text before the lookup.
                            if(listeTeam.contains(equipe.toString())){
                                selectedItem.add(item);
                                selectedLabels.add(teamLabel);
                            }else{
                                otherItems.add(item);
                            }
                        }
                    }
                }
            }
            FootNames.sortByName(otherItems);
            FootNames.sortByName(selectedItem);
            // Chosen teams are placed first so they show at the top of the list.
            List<IdLabelPair> teams = new ArrayList<>(selectedItem);
            teams.addAll(otherItems);
            final List<CharSequence> teamLabels = new ArrayList<>();
            List<CharSequence> teamIds = new ArrayList<>();
            for(IdLabelPair item:teams){
                teamIds.add(String.valueOf(item.id));
                teamLabels.add(item.label);
            }
            // Entries and values come from the same list in the same order, so index i pairs a
            // label with its id.
            team.setEntries(teamLabels.toArray(new String[teamLabels.size()]));
            team.setEntryValues(teamIds.toArray(new String[teamIds.size()]));
            if (TextUtils.isEmpty(team.getSummary())) {
                Spannable summary;
                if (selectedItem.isEmpty()) {
                    summary = new SpannableString(resources.getString(R.string.conf_team_0));
                    // An empty selection is shown in opaque red.
                    summary.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, summary.length(), 0);
                }else {
                    // Up to three chosen teams are listed by name, e.g. three gives "A, B, C";
                    // four or more show the count string filled with the number.
                    if (selectedItem.size()<4) {
                        List<String> headLine = new ArrayList<>();
                        for(String item:selectedLabels){
                            headLine.add(item);
                        }
                        summary = new SpannableString(TextUtils.join(", ", headLine));
                    }else {
                        summary = new SpannableString(resources.getString(R.string.conf_team_X,selectedItem.size()));
                    }
                }
                team.setSummary(summary);
            }
            // With no entries, tapping shows a message dialog; returning false leaves the click
            // unhandled, so the preference's own click handling still runs.
            if(teams.isEmpty()){
                team.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getResources().getString(R.string.pref_foot_team_no_team_message));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return false;
                    }
                });

            }else {
                // Removes a listener set by an earlier call once teams exist again.
                team.setOnPreferenceClickListener(null);
            }
        }
    }

    /**
     * Prunes saved selections first, then rereads them so the three lists are built from the
     * pruned sets, and finally retitles two notification checkboxes.
     */
    static public void applyFootPreferences(final Context context, int id, final MainSettingsFragment fragment, Map<String,PreferenceGroup> prefScreens) {

        // All reads and writes here go to the settings store for this id.
        final SharedPreferences prefs= CalendarUtils.getSettingsPreferences(context, id);

        // Any exception in the timestamp or pruning steps is only logged, and the list rebuild
        // after the catch still runs with whatever sets are saved.
        try {
            //debug info
            Long lastStart = prefs.getLong(FootConstants.lastStartDownloadKey, 0);
            // 0 is the default when nothing is stored; in that case the preference is left
            // untouched.
            if(lastStart!=0) {
                Date date = AppUtils.parseDate(lastStart);
                // If parseDate gives null the "never" string is shown instead of a date.
                String dateLabel = (date != null) ? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME) : context.getResources().getString(R.string.never);
                Preference info_app_last_start_update = fragment.findPreference("info_app_last_start_update");
                if (info_app_last_start_update != null) {
                    info_app_last_start_update.setSummary(dateLabel);
                    info_app_last_start_update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // After 15 taps the stored start time is set back to 0, which makes
                            // the next call skip this block.
                            clickCount+=1;
                            if(clickCount==15) {
                                clickCount = 0;
                                prefs.edit().putLong(FootConstants.lastStartDownloadKey, 0).apply();
                                Toast.makeText(context, "date last download reset", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });
                }
            }
            // Same display as above for the last completed download, without a reset tap.
            Long lastDownload = prefs.getLong(FootConstants.lastDownloadKey, 0);
            if(lastDownload!=0) {
                Date date = AppUtils.parseDate(lastDownload);
                String dateLabel = (date != null) ? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME) : context.getResources().getString(R.string.never);
                Preference info_app_last_done_update = fragment.findPreference("info_app_last_done_update");
                if (info_app_last_done_update != null) {
                    info_app_last_done_update.setSummary(dateLabel);
                }
            }
            //drop leagues and teams that no longer match the selected countries and leagues
            CalendarState calendarState= ((GlobalDataApplication)context.getApplicationContext()).getCalendarState(id ==0? null:id);
            // Absent keys give an empty set, so the loops below simply do not run.
            Set<String> listePays = prefs.getStringSet("pref_foot_liste_pays", new HashSet<String>());
            Set<String> listeLigue = prefs.getStringSet("pref_foot_liste_ligue", new HashSet<String>());
            Set<String> listeTeam = prefs.getStringSet("pref_foot_liste_team", new HashSet<String>());
            Set<String> listeLigueUpdate = new HashSet<>();
            Set<String> listeTeamUpdate = new HashSet<>();
            if(listeLigue!=null) {
                // With no country chosen this loop never runs, so every saved league is dropped.
                for (String pays : listePays) {
                    for (String ligue : listeLigue) {
                        // A league key is kept only if it begins with a chosen country and "_",
                        // the form made by joinKey; country "FR" keeps "FR_1".
                        if (ligue.startsWith(pays + "_")) {
                            listeLigueUpdate.add(ligue);
                        }
                    }
                }
            }
            // A team is kept only if its id belongs to a league that survived pruning; a saved
            // value that is not a number makes Integer.valueOf throw, which jumps to the catch and
            // skips both saves.
            if(listeLigue!=null && listeTeam!=null){
                for (String ligue : listeLigueUpdate) {
                    Set<Integer> equipes = calendarState.footData.getIdsByCode().get(ligue);
                    if(equipes!=null) {
                        for (String team : listeTeam) {
                            if (equipes.contains(Integer.valueOf(team))) {
                                listeTeamUpdate.add(team);
                            }
                        }
                    }
                }
            }
            //save update
            if(listeLigueUpdate.size()!=listeLigue.size()){
                // The update set only holds members of the saved set, so a different size means
                // something was dropped; equal sizes mean no change and nothing is written.
                prefs.edit().putStringSet("pref_foot_liste_ligue",listeLigueUpdate).apply();
            }
            // Same subset rule for teams.
            if(listeTeamUpdate.size()!=listeTeam.size()){
                prefs.edit().putStringSet("pref_foot_liste_team",listeTeamUpdate).apply();
            }
        }catch (Exception e){
            Log.e("FOOT", e.getMessage()+"-"+e.getStackTrace());
        }
        // apply() updates the in-memory store at once, so these reads see the pruned sets written
        // above.
        Set<String> listePays = prefs.getStringSet("pref_foot_liste_pays", new HashSet<String>());
        Set<String> listeLigue = prefs.getStringSet("pref_foot_liste_ligue", new HashSet<String>());
        Set<String> listeTeam = prefs.getStringSet("pref_foot_liste_team", new HashSet<String>());
        // Order matters only for display: each call uses the sets passed to it, and the league and
        // team lists depend on the country and league sets.
        updateCountryPreference(context, id, fragment,listePays);
        updateLeaguePreference(context, id, fragment,listePays,listeLigue);
        updateTeamPreference(context, id, fragment,listeLigue,listeTeam);

        // The alarm checkboxes get football wording; a screen without them is left as is.
        final CheckBoxPreference number_days = ((CheckBoxPreference) fragment.findPreference("ALARM_NOTIFICATION_DAYS_IS_ACTIF"));
        if (number_days != null) {
            number_days.setSummary(R.string.foot_pref_notification_number_days_detail);
            number_days.setTitle(R.string.foot_pref_notification_number_days);
        }

        final CheckBoxPreference number_hours = ((CheckBoxPreference) fragment.findPreference("ALARM_NOTIFICATION_HOURS_IS_ACTIF"));
        if (number_hours != null) {
            number_hours.setSummary(R.string.foot_pref_notification_number_hours_detail);
            number_hours.setTitle(R.string.foot_pref_notification_number_hours);
        }
    }

    /**
     * Lists every country key of FootConstants.groupsByCountry, whatever is chosen, and names the
     * chosen ones in the summary.
     */
    static public void updateCountryPreference(final Context context, int id, final MainSettingsFragment fragment, Set<String> listePays){
        final MultiSelectListPreference country = (MultiSelectListPreference) fragment.findPreference("pref_foot_liste_pays");
        if (country != null) {
            final List<CharSequence> labels = new ArrayList<>();
            List<String> selectedLabels = new ArrayList<>();
            Set<String> countryCodes = FootConstants.groupsByCountry.keySet();
            for (String pays:countryCodes) {
                String label = FootNames.countryName(context,pays);
                labels.add(label);
                if(listePays.contains(pays)){
                    selectedLabels.add(label);
                }
            }

            country.setEntries(labels.toArray(new String[labels.size()]));
            // The same key set is iterated again unchanged, so code i lines up with label i.
            country.setEntryValues(countryCodes.toArray(new String[countryCodes.size()]));

            // This method never clears the summary itself, so a summary already present is kept.
            if (TextUtils.isEmpty(country.getSummary())) {
                Spannable summary;
                Resources resources = context.getResources();
                // Unlike the league and team lists, an empty country choice is not shown in red.
                if (selectedLabels.isEmpty()) {
                    summary = new SpannableString(resources.getString(R.string.conf_pays_0));
                }else {
                    if (selectedLabels.size()<4) {
                        summary = new SpannableString(TextUtils.join(", ", selectedLabels));

                    }else {
                        summary = new SpannableString(resources.getString(R.string.conf_pays_X,selectedLabels.size()));
                    }
                }
                country.setSummary(summary);
            }
        }
    }

    /**
     * Lists every league of the chosen countries, with values built by joinKey, and summarises the
     * saved league set as given without checking it against the listed entries.
     */
    static public void updateLeaguePreference(final Context context, int id, final MainSettingsFragment fragment, Set<String> listePays, Set<String> listeLigue){

        final MultiSelectListPreference League = (MultiSelectListPreference) fragment.findPreference("pref_foot_liste_ligue");
        if (League != null) {
            final List<CharSequence> leagueLabel = new ArrayList<>();
            List<CharSequence> id_league = new ArrayList<>();
            // With no country chosen the hint summary is set and the entries end up empty.
            if (listePays.isEmpty()) {
                League.setSummary(R.string.pref_foot_ligue_no_pays);
            }else {
                League.setSummary("");
                for(String pays: listePays){
                    List<String> ligue = FootConstants.groupsByCountry.get(pays);
                    if(ligue!=null) {
                        for (String cle : ligue) {
                            // Country "FR" with group "1" gives "FR_1", the form the pruning step
                            // expects.
                            cle=FootNames.joinKey(pays,cle);
                            // Entries use the full country name and the long league label.
                            String label = FootNames.leagueLabel(context, cle, true, false);
                            leagueLabel.add(label);
                            id_league.add(cle);
                        }
                    }
                }
            }
            League.setEntries(leagueLabel.toArray(new String[leagueLabel.size()]));
            League.setEntryValues(id_league.toArray(new String[id_league.size()]));
            final Resources resources = context.getResources();
            if (TextUtils.isEmpty(League.getSummary())) {
                List<String> selectedLabels = new ArrayList<>();
                Spannable summary;
                if (listeLigue.isEmpty()) {
                    summary = new SpannableString(resources.getString(R.string.conf_ligue_0));
                    summary.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, summary.length(), 0);
                }else {
                    // Up to three leagues are named in the set's iteration order, not sorted; four
                    // or more show the count.
                    if (listeLigue.size()<4) {
                        for(String league:listeLigue){
                            String label = FootNames.leagueLabel(context, league, true, false);
                            selectedLabels.add(label);
                        }
                        summary = new SpannableString(TextUtils.join(", ", selectedLabels));
                    }else {
                        summary = new SpannableString(resources.getString(R.string.conf_ligue_X,listeLigue.size()));
                    }
                }
                League.setSummary(summary);
            }
        }

    }
}
