/*
 * Serializable holder for one artist work's image URL, file type, name, size, price and brief
 * text.
 */
package com.zalrinex.firstart.model;

import java.io.Serializable;

public class ArtistArtModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String url;
	public String fileType;
	public String opusName;
	public String opusSize;
	public String opusPrice;
	public String opusBrief;
}
