/*
 * Pairs a numeric id with a display name for one list entry.
 */
package com.zalrinex.firstart.model;

public class AuListModel {
	public int auId;
	public String auName;
}
