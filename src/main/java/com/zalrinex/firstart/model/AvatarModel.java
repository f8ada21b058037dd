/*
 * Holds one image's URL and file type, used as the avatar entry in the artist, auction and gallery
 * records.
 */
package com.zalrinex.firstart.model;

//头像
public class AvatarModel {
	public String url;
	public String fileType;
}
