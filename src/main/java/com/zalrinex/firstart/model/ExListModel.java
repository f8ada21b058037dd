/*
 * Pairs a numeric id with a display name for one list entry.
 */
package com.zalrinex.firstart.model;

public class ExListModel {
	public int exId;
	public String exName;
}
