/*
 * Holds a phone number, a role id and the text content of one message.
 */
package com.zalrinex.firstart.model;

public class MessageDetailModel {
	public String phoneNum;
	public String roleId;
	public String content;
}
