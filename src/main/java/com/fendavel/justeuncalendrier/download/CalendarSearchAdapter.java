/*
 * Serves calendar items to a search list view. The adapter keeps the full list and the currently
 * shown list, and its getCount, getItem and getView read only the shown list. Its filter takes a
 * constraint of the form "query@@SEP@@FR;BE". It keeps items that share a country with the filter
 * and whose code, label or detail contain the query, ignoring case and accents. The filter then
 * replaces the shown list and notifies the view. setItems must be called before filtering, because
 * the filter reads the full list.
 */
package com.fendavel.justeuncalendrier.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fendavel.justeuncalendrier.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

class CalendarSearchAdapter extends ArrayAdapter<CalendarItem> {

    /**
     * The unfiltered list, set only by setItems; performFiltering reads it and never modifies it.
     */
    private List<CalendarItem> allItems;
    /**
     * The list currently shown; it can be the same object as allItems or a filter result.
     */
    private List<CalendarItem> items;
    private Filter filter;

    private Context context;
    public CalendarSearchAdapter(Context context) {
        // The empty list handed to ArrayAdapter is not what the view shows, because getCount and
        // getItem read items instead.
        super(context, 0, new ArrayList<>());
        this.context = context;
    }
    @Deprecated
    @Override
    public void addAll(Collection<? extends CalendarItem> collection) {
        super.addAll(collection);
    }

    @Override
    public int getCount() {
        // items is null until setItems runs, so the list shows nothing.
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if(filter== null) {
            filter = new CalendarSearchFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the item's hashCode; CalendarItem doesn't override it, so each object gets
        // its own id.
        return items.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if(view==null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.preferences_download_calendar_search_item,
                    parent,
                    false);
        }
        // Placeholder rows built with an empty code and a message label pass through here like
        // real items.
        CalendarItem item = getItem(i);
        TextView txtLabel = view.findViewById(R.id.item_dc_libelle);
        TextView txtDetail = view.findViewById(R.id.item_dc_detail);
        if(item.getLabel() != null) {
            txtLabel.setText(item.getLabel());
        } else {
            txtLabel.setText("");
        }
        if(item.getDetail() != null) {
            txtDetail.setText(item.getDetail());
        } else {
            txtDetail.setText("");
        }

        return view;
    }

    @Override
    public CalendarItem getItem(int i) {
        return items.get(i);
    }

    private class CalendarSearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredResults = new FilterResults();
            // An empty constraint restores the full list; it needs allItems to be set.
            if (constraint == null || constraint.length() == 0) {
                filteredResults.values = allItems;
                filteredResults.count = allItems.size();
            } else {
                // Split constraint into query and localCode
                String[] keys = constraint.toString()
                        .split("@@SEP@@");
                String query = null;
                List<String> countries = null;
                if(keys.length>0) {
                    // For "foot@@SEP@@FR;BE", query is "foot" and countries is [FR, BE]. For a
                    // plain "foot", only the query is set. For a constraint made of just the
                    // separator, split returns no elements and query stays null.
                    query = keys[0];
                }
                if(keys.length>1 && keys[1].length()!=0) {
                    countries = Arrays.asList(keys[1].split(";"));

                }

                // Check query and localCode with items in allItems and add to items if they exist
                List<CalendarItem> newDataList = new ArrayList<>();
                for (CalendarItem calendarItem : allItems) {
                    // When a country filter is given, items without countries are dropped, and so
                    // are items sharing no code with it.
                    if(countries!=null && !countries.isEmpty()) {
                        if(calendarItem.getCountries() == null || Collections.disjoint(calendarItem.getCountries(), countries)) {
                            continue;
                        }
                    }
                    // A null query keeps every item that passed the country test.
                    if(query == null) {

                        newDataList.add(calendarItem);
                    } else {
                        // The code is matched first, against the lowercased query. Otherwise label
                        // and detail are lowercased and stripped of accents, as the query is; for
                        // example, "Équipe" becomes "equipe".
                        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
                        String lcQuery = pattern.matcher(Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD)).replaceAll("");
                        if (calendarItem.getCode() != null && calendarItem.getCode().contains(lcQuery)) {
                            newDataList.add(calendarItem);
                        } else {
                            // Create a String with all the data for filtering
                            String txtInFilter = calendarItem.getLabel().toLowerCase();
                            if(calendarItem.getDetail() != null) {
                                txtInFilter += " "+ calendarItem.getDetail().toLowerCase();
                            }
                            // Remove accents
                            txtInFilter = Normalizer.normalize(txtInFilter, Normalizer.Form.NFD);
                            txtInFilter = pattern.matcher(txtInFilter).replaceAll("");


                            if (txtInFilter != null && txtInFilter.toLowerCase().contains(lcQuery)) {
                                newDataList.add(calendarItem);
                            }
                        }
                    }
                }
                filteredResults.values = newDataList;
                filteredResults.count = newDataList.size();
            }
            return filteredResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no results, the empty result list is copied before a "no calendar found" row is
            // added. The copy matters because values may be allItems itself when the full list is
            // empty, and adding the row there would change the source list.
            if(results == null) {
                results = new FilterResults();
            }
            if(results.values==null) {
                results.values = new ArrayList<CalendarItem>();
            }
            if(results.count == 0) {
                items = new ArrayList<>((List<CalendarItem>)results.values);
                items.add(new CalendarItem("", context.getString(R.string.download_calendar_list_no_cal_found), ""));
                notifyDataSetChanged();

            } else {
                // A non-empty result is used as is; when the constraint was empty, this makes
                // items the same object as allItems again.
                items = (List<CalendarItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * clear() empties only ArrayAdapter's own list. Both fields then point at the given list, so
     * the caller should not reuse that list elsewhere; populateSearchResults passes a fresh copy.
     */
    public void setItems(List<CalendarItem> calCollection) {
        clear();
        items = calCollection;
        allItems = items;
    }
}
