/*
 * Plain record of one artist: profile text fields, a list of work images, a list of avatar images,
 * and an isExpand flag that starts false.
 */
package com.zalrinex.firstart.model;

import java.util.List;

public class ArtistModel {
	public int artId;
	public String artName;
	public String brief;
	public String mblog;//个人博客
	public String birthDate;
	public String telphone;
	public String artType;
	public List<ArtistArtModel> imageList;
	public List<AvatarModel> image;
	public int userId;
	public boolean isExpand=false;
}
