/*
 * Shows one day's football matches, or a short list of upcoming matches, in a dialog whose list
 * has one expandable header per league. onCreateView reads the fragment arguments, fills the
 * shared groups array and sets the dialog title. onActivityCreated, which Android calls
 * afterwards, wraps that same array in a MatchListAdapter, expands every header and makes a tap on
 * any match dismiss the dialog. The nextMatchMode flag chosen in onCreateView is passed to the
 * adapter as its hideGroups switch, so the upcoming-matches mode shows bare rows without league
 * headers.
 */
package app.foot.matchlist;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.fendavel.common.AppUtils;
import com.fendavel.foot.objet.FootEvenement;
import com.fendavel.foot.objet.FootGroup;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchDayDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	ExpandableListView listView;

	/**
	 * Groups keyed 0, 1, 2… in append order. The adapter reads them by position, so keys must stay
	 * contiguous from 0. Filled in onCreateView and read in onActivityCreated.
	 */
	SparseArray<FootGroup> groups = new SparseArray<FootGroup>();

	private boolean nextMatchMode;

	/**
	 * Mode passed to CalendarUtils.getSettingsPreferences. It is never changed here, so it stays
	 * 0.
	 */
	private int prefsMode = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is only set by onCreateView. Without a created view there is nothing to bind.
		if (listView != null) {
			MatchListAdapter adapter = new MatchListAdapter(this.getActivity(), groups, nextMatchMode);
			listView.setAdapter(adapter);
			// Every group is expanded up front. In next-match mode the header is squashed to one
			// pixel and cannot be tapped open, so this is what makes its rows visible.
			for (int i = 0; i < adapter.getGroupCount(); i++){
				listView.expandGroup(i);
			}

			// Tapping a match closes the dialog. The expandable list hands taps to its child
			// listener, not to an item listener; a tap on a league header folds or unfolds it.
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					onItemClick(parent, v, childPosition, id);
					return true;
				}
			});

		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		String type_dialog = getArguments().getString("type");
		
		int nbElements = 0;
		
		Bundle arguments = this.getArguments();

		Context application_context = this.getActivity().getApplicationContext();

		SharedPreferences shared_preferences = CalendarUtils.getSettingsPreferences(application_context, prefsMode);

		// League codes in the country_league form built below. An empty set filters out every
		// match of the day.
		Set<String> ligues = shared_preferences.getStringSet("pref_foot_liste_ligue", new HashSet<String>());
		
		View layout = inflater.inflate(R.layout.foot_dialog_detail_jour, null, false);


		listView = layout.findViewById(R.id.footDetailJourExpandableListView);


		if("NEXT_MATCH".equals(type_dialog))
		{

			ArrayList<FootEvenement> evenements = arguments.getParcelableArrayList("listeEvenement");
			String titre = arguments.getString("titre");


			getDialog().setTitle(titre);
			nextMatchMode = true;

			if(evenements != null)
			{

				// Every event is filed under the null key, which HashMap accepts, so this yields
				// at most one group holding all events in their given order.
				Map<FootGroup, List<FootEvenement>> data_res = new HashMap<FootGroup, List<FootEvenement>>();
				for(FootEvenement ev: evenements)
				{
					if(!data_res.containsKey(null))
						data_res.put(null, new ArrayList<FootEvenement>());

					data_res.get(null).add(ev);
				}

				int i = 0;
				for(List<FootEvenement> evs: data_res.values())
				{
					if(!evs.isEmpty())
					{
						FootGroup group = new FootGroup();
						// The single group takes league and country from its first event; its
						// header is hidden in this mode anyway.
						FootEvenement firstEvent = evs.iterator().next();
						group.league = firstEvent.league;
						group.country = firstEvent.country;
						group.events = evs;
						groups.append(i++, group);
					}
				}



			}


		}
		else
		{


			int annee = arguments.getInt("annee");
			int mois = arguments.getInt("mois");
			int jour = arguments.getInt("jour");


			// The encoded day is the key of the outer map from getEventsByDateAndCode. A day with
			// no entry leaves groups empty.
			int date_en_entier = AppUtils.encodeDate(annee, mois, jour);

			GlobalDataApplication global_data_application = (GlobalDataApplication) application_context;
			CalendarState calendar_state =  global_data_application.getCalendarState(null);
			Map<Integer, Map<String, List<FootEvenement>>> data = calendar_state.footData.getEventsByDateAndCode();

			Map<String, List<FootEvenement>> data_res = data.get(date_en_entier);


			// One group per country_league code. HashMap has no fixed order, so leagues appear in
			// whatever order values() returns.
			Map<String, FootGroup> groupsByLeague =  new HashMap<String, FootGroup>();

			if (data_res != null) {

				for(List<FootEvenement> evs: data_res.values())
				{
					for(FootEvenement ev: evs)
					{
						String league_code = ev.country+"_"+ev.league;
						if(ligues.contains(league_code)) {

							FootGroup group = groupsByLeague.get(league_code);
							if(group == null)
							{
								group = new FootGroup();
								group.events = new ArrayList<FootEvenement>();
								groupsByLeague.put(league_code, group);
							}

							// country and league are rewritten with each event, but they always equal
							// the values the key was built from.
							group.country = ev.country;
							group.league = ev.league;
							group.events.add(ev);
							// Counts only matches that passed the league filter; this count picks
							// the title below.
							nbElements++;
						}
					}
				}

				int i = 0;
				for(FootGroup foot_group: groupsByLeague.values())
				{
					groups.append(i++, foot_group);
				}
			}
			// If parseDate returns null, this method sets no title.
			Date date = AppUtils.parseDate(date_en_entier * 10000l + 1000000l);
			String date_afficher;
			if (date != null) {
				date_afficher = DateUtils.formatDateTime(application_context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
				// Example: a day with 4 matches, none in a followed league, gives nbElements 0 and
				// a title of the no-event text, a space and the formatted date.
				if (nbElements == 0)
					getDialog().setTitle(application_context.getResources().getString(R.string.foot_title_no_event_on) + " " + date_afficher);

				else
					getDialog().setTitle(date_afficher);
			}
		}

		return layout;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Reached through the child-click listener set in onActivityCreated. Position and id are
		// ignored.
		dismiss();

	}
}
