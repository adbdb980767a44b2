package com.fendavel.foot.objet;

import java.util.ArrayList;
import java.util.List;

/**
 * Named group of events; events starts as an empty list.
 */
public class FootGroup {

	public String code;
	public String name;
	public List<FootEvenement> events = new ArrayList<FootEvenement>();

}
