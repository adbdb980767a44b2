/*
 * Builds an AlertDialog list from the fragment arguments, one line per CalendrierEvenement: its
 * title, or the untitled label, then its formatted dates in parentheses when there are any. Item
 * positions match the events list, so a tap at position which opens events.get(which) through
 * EventActions.openEvent.
 */
package com.fendavel.justeuncalendrier.calendarview.eventlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.EventActions;
import com.fendavel.justeuncalendrier.objet.CalendrierEvenement;

import java.util.ArrayList;

/**
 * Lists the events of one day (arguments titre, annee, mois 1-based, jour, listeEvenement). A tap
 * opens the event; the neutral button creates a new event on that day.
 */
public class EventDetailDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final Context context = getActivity();
        final int annee = args.getInt("annee");
        final int mois = args.getInt("mois");
        final int jour = args.getInt("jour");
        // A missing list leaves titres empty, so the dialog shows no items and the item listener,
        // which reads events, cannot fire.
        final ArrayList<CalendrierEvenement> events = args.getParcelableArrayList("listeEvenement");
        String titre = args.getString("titre");

        final ArrayList<CharSequence> titres = new ArrayList<>();
        if (events != null) {
            for (CalendrierEvenement event : events) {
                String detail = TextUtils.isEmpty(event.getTitle()) ? getString(R.string.popin_evenement_sans_titre) : event.getTitle();
                String subtitle = CalendarUtils.formatEventDates(context, event);
                if (!TextUtils.isEmpty(subtitle)) {
                    detail += " (" + subtitle + ")";
                }
                titres.add(detail);
            }
        }
        // mois - 1 turns the 1-based argument into the Calendar month, e.g. mois 3 becomes 2 for
        // March; dayOffset 0 keeps the day itself.
        return new AlertDialog.Builder(context)
                .setTitle(getString(R.string.events_of) + " " + titre)
                .setItems(titres.toArray(new CharSequence[titres.size()]),
                        (dialog, which) -> EventActions.openEvent(context, events.get(which)))
                .setNeutralButton(getString(R.string.new_event_on) + " " + titre,
                        (dialog, which) -> EventActions.createEventOnDay(context, 0, annee, mois - 1, jour))
                .create();
    }
}
