/*
 * Serializable holder for one exhibited work: image URL and file type plus name, size, author,
 * price and material, all as strings.
 */
package com.zalrinex.firstart.model;

import java.io.Serializable;

public class ExhibitionArtModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String url;
	public String fileType;
	public String opusName;
	public String opusSize;
	public String authorName;
	public String price;
	public String opusMaterial;
}
