package com.fendavel.justeuncalendrier.evenementperso;

import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.objet.CalendarState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates access to the in-memory registry of custom informations.
 */
public class InformationPersoRegistry {

    /**
     * Applies the provided type as the current filter, using the activity's calendar state.
     *
     * @param activity main activity containing the application state
     * @param type event type selected by the user
     */
    public static void saveFromActivity(JusteUnCalendrierActivity activity, PersoType type) {
        CalendarState appState = activity.getAppState();
        saveEvent(appState, type);
    }


    /**
     * Marks every information of the given type as deleting, except those stored under the selected code.
     *
     * @param appState calendar cache
     * @param selectedCode code whose informations must be left untouched
     * @param idEventType identifier of the information type to delete
     */
    public static void markTypeDeleting(CalendarState appState, int selectedCode, Integer idEventType) {
        // With no type id or no registry yet, nothing is marked.
        if (idEventType!=null && appState.getPersoInformations()!=null) {
            Integer code;
            for (Map<Integer, Map<Integer, InformationPerso>> forCategory : appState.getPersoInformations().values()){
                if (forCategory!=null) {
                    for (Map.Entry<Integer,Map<Integer,InformationPerso>> forDayMap : forCategory.entrySet()){
                        if (forDayMap!=null) {
                            code = forDayMap.getKey();
                            Map<Integer,InformationPerso> forDay = forDayMap.getValue();
                            for (Map.Entry<Integer,InformationPerso> forTypeEntry : forDay.entrySet()) {
                                // Entries stored under selectedCode, or under a null code, keep
                                // their state. Only the state changes; nothing is removed.
                                if (code!=null && !code.equals(selectedCode)) {
                                    InformationPerso forTypeMap = forTypeEntry.getValue();
                                    if (forTypeMap!=null && idEventType.equals(forTypeMap.getTypeId())) {
                                        forTypeMap.setState(InformationPerso.Etat.DELETING);
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Looks up an information in the in-memory registry.
     *
     * @param appState calendar cache
     * @param code grid position code to query
     * @param idEventType type identifier to match
     * @return the matching event, or {@code null} when not found
     */
    public static InformationPerso findEvent(CalendarState appState, int code, Integer idEventType) {
        InformationPerso result = null;
        if (appState.getPersoInformations()!=null && idEventType!=null) {
            // Map levels: category (code / 100), then the full code, then the type id. Code 305
            // lives under category 3, key 305.
            int categoryId = code / 100;
            Map<Integer, Map<Integer, InformationPerso>> forCategory = appState.getPersoInformations().get(categoryId);
            if (forCategory==null) {
                return null;
            }
            Map<Integer, InformationPerso> forDay = forCategory.get(code);
            if (forDay==null) {
                return null;
            }
            // putEvent keys entries by type id, so this direct hit is tried first.
            result = forDay.get(idEventType);
            if (result!=null) {
                return result;
            }

            // The fallback compares the id against parent type ids. With several matches, the first in
            // map iteration order wins.
            for (InformationPerso ev : forDay.values()){
                if (idEventType.equals(ev.getParentTypeId())) {
                    return ev;
                }
            }
        }
        return result;
    }

    /**
     * Stores no information: it only makes the type the custom filter and switches the display to
     * EVENEMENT_PERSO. A null state or type does nothing.
     */
    public static void saveEvent(CalendarState appState, PersoType type) {
        if (appState!=null && type!=null) {
            appState.setCustomFilter(type);
            appState.setDisplayMode(CalendrierModeEnum.EVENEMENT_PERSO);
        }
    }

    public static void putEvent(CalendarState appState, int code, InformationPerso event) {
        // Creates any missing map levels first, so the chained gets below never see null.
        ensureBucket(appState, code);
        int categoryId = code / 100;
        Map<Integer,InformationPerso> forDay = appState.getPersoInformations().get(categoryId).get(code);
        if( event != null) {
            // Keyed by type id, so a second information of the same type on this code replaces the
            // first. A null event still leaves an empty day bucket.
            forDay.put(event.getTypeId(),event);
        }
    }
    public static void removeEvent(CalendarState appState, int code, Integer idEvent) {
        // Empty buckets are created even when there is nothing to remove. The id is matched
        // against keys, which are type ids.
        ensureBucket(appState, code);
        int categoryId = code / 100;
        Map<Integer,InformationPerso> forDay = appState.getPersoInformations().get(categoryId).get(code);
        if( idEvent != null) {
            forDay.remove(idEvent);
        }
    }

    private static void ensureBucket(CalendarState appState, int code) {
        if (appState.getPersoInformations()==null) {
            appState.setPersoInformations(new HashMap<Integer,Map<Integer,Map<Integer,InformationPerso>>>());
        }
        int categoryId = code / 100;
        Map<Integer,Map<Integer,InformationPerso>> forCategory = appState.getPersoInformations().get(categoryId);
        if (forCategory==null) {
            forCategory = new HashMap<>();
            appState.getPersoInformations().put(categoryId, forCategory);
        }
        Map<Integer,InformationPerso> forDay = forCategory.get(code);
        if (forDay==null) {
            forDay = new HashMap<>();
            forCategory.put(code, forDay);
        }
    }
    /**
     * Returns null, not an empty collection, when any level is missing. The result is a live view
     * of the day map, so later puts and removes show through it.
     */
    public static Collection<InformationPerso> getEvents(CalendarState appState, int code) {
        if (appState.getPersoInformations() == null) {
            return null;
        }
        int categoryId = code / 100;
        Map<Integer, Map<Integer, InformationPerso>> forCategory = appState.getPersoInformations().get(categoryId);
        if (forCategory == null) {
            return null;
        }
        Map<Integer, InformationPerso> forDay = forCategory.get(code);
        if (forDay == null) {
            return null;
        }
        return forDay.values();
    }

}
