/*
 * Pairs a nullable Integer id with a text label in public fields.
 */
package com.fendavel.foot.objet;

public class IdLabelPair {
	
	public Integer id;
	public String label;
	
	public IdLabelPair(Integer id, String label) {
		
		this.id = id;
		this.label = label;
	}    

}
