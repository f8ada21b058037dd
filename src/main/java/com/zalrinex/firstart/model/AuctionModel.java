/*
 * Plain record of one auction. It keeps titles, times and addresses as strings, company details
 * with a list of company avatar images, a list of auction work images, and an isExpand flag that
 * starts false.
 */
package com.zalrinex.firstart.model;

import java.util.List;

public class AuctionModel {
	public int auctionId;
	public String auctionTitle;
	public String auctionContent;
	public String organization;//主办单位
	public String auctionTime;
	public String preViewTime;
	public String auctionAddress;
	public String previewAddress;
	public String introduce;//公司简介
	public String companyAddress;
	public String telphone;
	public String artType;
	public List<AvatarModel>  companyImages;
	public List<AuctionArtModel> imageList ;
	public int userId;
	public boolean isExpand=false;
}
