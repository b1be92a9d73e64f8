/*
 * Receives a pair of coordinates and an address string in one call.
 */
package com.bm.pleaseervice.listener;

public interface GetGISListener {
	public void GetGISInfo(double gisX, double gisY, String address);
}
