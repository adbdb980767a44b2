/*
 * Holds a league, a country and their FootEvenement list, which starts empty.
 */
package com.fendavel.foot.objet;

import java.util.ArrayList;
import java.util.List;

public class FootGroup {

	public String league;
	public String country;
	public List<FootEvenement> events = new ArrayList<FootEvenement>();

}
