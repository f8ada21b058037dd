/*
 * Callback contract with one hook for refreshing and one for loading more.
 */
package com.zalrinex.firstart.widget;

/**
 * 下拉刷新
 */
public  interface OnRefreshListener {
	
	void onRefresh();
	
	void onLoadMoring();
}
