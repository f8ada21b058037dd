/*
 * Pairs a number of months with a money amount, both as integers.
 */
package com.zalrinex.firstart.model;

public class VipModel {
	public int month;
	public int money;
}
