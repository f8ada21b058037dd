/*
 * Pairs a numeric id with a display name for one list entry.
 */
package com.zalrinex.firstart.model;

public class GaListModel {
	public int gaId ;
	public String gaName;
}
