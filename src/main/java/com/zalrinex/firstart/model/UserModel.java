/*
 * Holds one user's role, identity, token, address, phone and numeric account fields.
 */
package com.zalrinex.firstart.model;

public class UserModel {
	public String roleId;
	public String identity;
	public String token;
	public String address;
	public String phoneNum;
	public int userId;
	public int reDays;
	public int isNotMember;
}
