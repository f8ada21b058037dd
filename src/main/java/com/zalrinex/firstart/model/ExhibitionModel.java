/*
 * Plain record of one exhibition with text fields for dates, addresses and contact, a list of work
 * images, and an isExpand flag starting false.
 */
package com.zalrinex.firstart.model;

import java.util.List;

public class ExhibitionModel {
	public int exId;
	public String exName;
	public String brief;
	public String curator;//策展人
	public String beginDate;
	public String endDate;
	public String exAddress;
	public String webAddress;
	public String artName;
	public String phoneNum;
	public List<ExhibitionArtModel> imageList;
	public int userId;
	public boolean isExpand=false;
}
