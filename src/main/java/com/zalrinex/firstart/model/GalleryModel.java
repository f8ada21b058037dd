/*
 * Plain record of one gallery: contact and detail text fields, a list of exhibited-work images
 * reusing ExhibitionArtModel, a list of avatar images, and an isExpand flag starting false.
 */
package com.zalrinex.firstart.model;

import java.util.List;

public class GalleryModel {
	public int gaId;
	public String gaName;
	public String brief;
	public String gaAddress;
	public String webAddress;
	public String contactsName;
	public String phoneNum;
	public String wXin;
	public String createDuration;
	public String artCount;
	public String gaArea;
	public List<ExhibitionArtModel> imageList;
	public List<AvatarModel> image;
	public int userId;
	public boolean isExpand=false;
}
