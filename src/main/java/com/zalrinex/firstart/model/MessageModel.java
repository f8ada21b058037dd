/*
 * Serializable record of one message entry with numeric status fields, a phone number and role id,
 * and several user id numbers.
 */
package com.zalrinex.firstart.model;

import java.io.Serializable;

public class MessageModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public int status;
	public String phoneNum;
	public String roleId;
	public int sendStatus;
	public int userId;
	public int communId;
	public int comUserId;
}
