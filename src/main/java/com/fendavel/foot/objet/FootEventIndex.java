/*
 * Indexes FootEvenement objects two separate ways: events bucketed by an int date and then by a
 * String code, and a set of int ids per code. Inner maps, lists and sets are created on first use,
 * so callers only add. The getters return the live maps, so changes by callers show up here.
 */
package com.fendavel.foot.objet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FootEventIndex {

	/**
	 * Public, so it can be reassigned from outside; addEvent rebuilds it if it was set to null.
	 */
	public Map<Integer, Map<String,List<FootEvenement>>> eventsByDateAndCode = new HashMap<Integer, Map<String,List<FootEvenement>>>();
	
	private Map<String, Set<Integer>> idsByCode = new HashMap<String, Set<Integer>>();

	public void addEvent(int date, String code, FootEvenement event) {

		// ajoute l'événement dans la map
		Map<String,List<FootEvenement>> eventsByCode = null;
		if (eventsByDateAndCode == null) {
			eventsByDateAndCode = new HashMap<Integer, Map<String,List<FootEvenement>>>();
		}
		eventsByCode = eventsByDateAndCode.get(date);
		if (eventsByCode == null) {
			eventsByCode = new HashMap<String, List<FootEvenement>>();
			eventsByDateAndCode.put(date, eventsByCode);
		}

		List<FootEvenement> listEvents = eventsByCode.get(code);
		if (listEvents == null) {
			listEvents = new ArrayList<FootEvenement>();
			eventsByCode.put(code, listEvents);
		}

		// Lists keep every event in insertion order, duplicates included.
		listEvents.add(event);
	}
	
	public Map<String, Set<Integer>> getIdsByCode() {
		return idsByCode;
	}	

	public void addId(String code, int id) {
		
		// Recreated if null so addId never fails on a missing map.
		if (idsByCode == null) {
			idsByCode = new HashMap<String, Set<Integer>>();
		}

		if (! idsByCode.containsKey(code)) {
			idsByCode.put(code, new HashSet<Integer>());
		}
		Set<Integer> idSet = idsByCode.get(code);
		// A set, so adding the same id twice for a code keeps one copy.
		idSet.add(id);
	}	
	
	public Map<Integer, Map<String,List<FootEvenement>>> getEventsByDateAndCode(){
		return eventsByDateAndCode;
	}

}
