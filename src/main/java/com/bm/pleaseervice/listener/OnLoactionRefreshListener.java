/*
 * Callback taking x and y coordinates plus an address text.
 */
package com.bm.pleaseervice.listener;

public interface OnLoactionRefreshListener {

	public void onLoactionRefresh(double gisx, double gisy, String address);
}
