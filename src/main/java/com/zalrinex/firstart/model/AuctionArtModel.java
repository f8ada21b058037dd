/*
 * Serializable holder for one auction work's image URL, file type, name, size and brief text.
 */
package com.zalrinex.firstart.model;

import java.io.Serializable;

public class AuctionArtModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String url;
	public String fileType;
	public String artName;
	public String artSize;
	public String artBrief;
}
