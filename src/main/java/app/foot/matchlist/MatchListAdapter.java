/*
 * Supplies the rows of the match-list dialog from a SparseArray of league groups, each holding a
 * list of events. Group position is used directly as the SparseArray key, so the array must be
 * keyed 0 to size-1, as MatchDayDialogFragment builds it. Each match row is assembled in code from
 * two team logos, the team names with followed teams in bold, and a weekday plus date-and-time
 * line. League headers come from a layout and show the league label and country flag, or shrink to
 * one pixel when hideGroups is set.
 */
package app.foot.matchlist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.foot.text.FootNames;

import com.fendavel.common.AppUtils;
import com.fendavel.foot.objet.FootEvenement;
import com.fendavel.foot.objet.FootGroup;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MatchListAdapter extends BaseExpandableListAdapter
{
	public Activity activity;
	public LayoutInflater inflater;
	/**
	 * Holds the caller's array itself, and every callback reads it again, so later changes to it
	 * show on the next refresh.
	 */
	private final SparseArray<FootGroup> groups;
	/**
	 * When true, league headers are squashed to one pixel; the flag is also passed to
	 * formatDateAndTime for each row's date.
	 */
	private final boolean hideGroups;

	/**
	 * Taken once when the adapter is built; every row measures how many days ahead it is against
	 * this instant.
	 */
	private Date today = new Date();
	
	public MatchListAdapter(Activity act, SparseArray<FootGroup> groups, boolean hideGroups)
	{
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.hideGroups = hideGroups;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// groupPosition must be an existing key. SparseArray.get returns null for a missing key,
		// and the field access then throws.
		return groups.get(groupPosition).events.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// All ids are 0 and hasStableIds returns false, so the list cannot track rows by id.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Context context = activity.getApplicationContext();

		final FootEvenement child = (FootEvenement) getChild(groupPosition, childPosition);
		String equipe1 = FootNames.teamName(activity.getApplicationContext(), child.homeTeamId);
		String equipe2 = FootNames.teamName(activity.getApplicationContext(), child.awayTeamId);
		boolean ajouter_annee = false;
		// toDays truncates toward zero. A match 14 days 23 hours ahead gives 14 and sets the flag;
		// one 15 days ahead gives 15 and leaves it false. Past matches give zero or less and also
		// set it.
		long daysAhead = TimeUnit.MILLISECONDS.toDays(child.date.getTime() - today.getTime());
		if (daysAhead < 15)
			ajouter_annee = true;

		SharedPreferences shared_preferences = CalendarUtils.getSettingsPreferences(context, 0);

		// Followed team ids are stored as strings, hence the String.valueOf comparisons below.
		Set<String> teams = shared_preferences.getStringSet("pref_foot_liste_team", new HashSet<String>());


		LinearLayout vue_match = new LinearLayout(context);
		vue_match.setGravity(Gravity.CENTER_VERTICAL);
		vue_match.setOrientation(LinearLayout.HORIZONTAL);
		AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		vue_match.setLayoutParams(alp);

		int image_id = FootNames.getTeamImageResId(context, child.homeTeamId);

		ImageView image_view = new ImageView(context);

		// Fixed 50 by 50 pixel slot. It is kept even when no logo exists (id 0), so the names stay
		// aligned across rows.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, 50);
		image_view.setLayoutParams(layoutParams);

		if (image_id != 0)
			image_view.setImageResource(image_id);

		vue_match.addView(image_view);

		image_id = FootNames.getTeamImageResId(context, child.awayTeamId);

		image_view = new ImageView(context);

		layoutParams = new LinearLayout.LayoutParams(50, 50);
		image_view.setLayoutParams(layoutParams);

		if (image_id != 0)
			image_view.setImageResource(image_id);

		vue_match.addView(image_view);


		LinearLayout infos_match = new LinearLayout(context);
		infos_match.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the text column take the width left after the two logos.
		LinearLayout.LayoutParams infosParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
		infosParams.setMargins(10,0,0,0);
		infos_match.setLayoutParams(infosParams);

		LinearLayout vue_match_texte = new LinearLayout(context);
		vue_match_texte.setOrientation(LinearLayout.HORIZONTAL);


		TextView text_view = new TextView(context);
		text_view.setText(equipe1);
		if(teams.contains(String.valueOf(child.homeTeamId)))
		{
			text_view.setTypeface(null, Typeface.BOLD);
			text_view.setTextSize(16);
		}
		vue_match_texte.addView(text_view);

		TextView text_view_tiret = new TextView(context);
		text_view_tiret.setText(" - ");
		vue_match_texte.addView(text_view_tiret);

		text_view = new TextView(context);
		text_view.setText(equipe2);
		if(teams.contains(String.valueOf(child.awayTeamId)))
		{
			text_view.setTypeface(null, Typeface.BOLD);
			text_view.setTextSize(16);
		}
		vue_match_texte.addView(text_view);


		LinearLayout ligne2 = new LinearLayout(context);
		ligne2.setOrientation(LinearLayout.HORIZONTAL);

		text_view = new TextView(context);
		// Weighted spacer of zero base size. It takes the free width of the second line, pushing
		// the date text to its end.
		text_view.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1F));
		text_view.setWidth(30);

		ligne2.addView(text_view);

		text_view = new TextView(activity.getApplicationContext());

		String date_actuelle = DateUtils.formatDateTime(activity.getApplicationContext(), child.date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY);
		String temps_actuelle = AppUtils.formatDateAndTime(activity.getApplicationContext(), child.date, hideGroups, ajouter_annee);

		// Only the formatDateAndTime part is lowercased; the weekday keeps the casing DateUtils
		// gives it.
		String full_date_txt = date_actuelle+" "+temps_actuelle.toLowerCase();
		text_view.setText(full_date_txt);

		ligne2.addView(text_view);


		infos_match.addView(vue_match_texte);
		infos_match.addView(ligne2);

		vue_match.addView(infos_match);
		return vue_match;

	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return groups.get(groupPosition).events.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// Unlike child rows, headers are recycled. The layout's root must be a CheckedTextView for
		// the cast below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.foot_dialog_list_match_group, null);

		if (hideGroups) {
			// The header stays in the list as a one-pixel row, so its children still sit under
			// their group.
			convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			convertView.getLayoutParams().height = 1;
		}
		else {
			FootGroup group = (FootGroup) getGroup(groupPosition);

			// The country_league key has the same form as the codes stored in
			// pref_foot_liste_ligue.
			String name = FootNames.leagueLabel(parent.getContext(), group.country + "_" + group.league, false, true);

			CheckedTextView item = (CheckedTextView) convertView;
			item.setText(name);
			// The check mark tracks whether the group is open.
			item.setChecked(isExpanded);


			Drawable flag = FootNames.countryFlag(parent.getContext(), group.country);
			if (flag != null) {
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to 60
				// by 40 first; with empty bounds the flag would not show.
				flag.setBounds(0, 0, 60, 40);
				item.setCompoundDrawables(flag, null, null, null);
				item.setCompoundDrawablePadding(10);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Match rows take taps, which close the dialog.
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition)
	{
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
		super.onGroupExpanded(groupPosition);
	}

}
