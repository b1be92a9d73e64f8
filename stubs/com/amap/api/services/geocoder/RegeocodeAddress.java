/*
 * Stand-in for the AMap search SDK (com.amap.api.services): an address from
 * android.location.Geocoder. The city code is the city's name (the province's where the city is
 * empty): Android addresses have no city code, and GeocodeQuery takes a name as its city.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String city;
	private final String province;

	RegeocodeAddress(Address a) {
		formatAddress = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
		city = text(a.getLocality());
		province = text(a.getAdminArea());
	}

	static String text(String s) {
		return s == null ? "" : s;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getCityCode() {
		return city.isEmpty() ? province : city;
	}
}
