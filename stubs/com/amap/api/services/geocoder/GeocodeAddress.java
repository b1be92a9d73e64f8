/*
 * Stand-in for the AMap search SDK (com.amap.api.services): one address that
 * android.location.Geocoder found for a name, with its position and city.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private final String formatAddress;
	private final String city;
	private final LatLonPoint point;

	GeocodeAddress(Address a) {
		formatAddress = a.getMaxAddressLineIndex() >= 0 ? RegeocodeAddress
				.text(a.getAddressLine(0)) : "";
		city = RegeocodeAddress.text(a.getLocality());
		point = new LatLonPoint(a.hasLatitude() ? a.getLatitude() : 0, a.hasLongitude() ? a.getLongitude() : 0);
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
