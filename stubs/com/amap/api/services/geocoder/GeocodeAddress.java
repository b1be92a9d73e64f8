/*
 * Stand-in for the AMap search SDK (com.amap.api.services): one address that
 * android.location.Geocoder found for a name.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class GeocodeAddress {
	private final String formatAddress;

	GeocodeAddress(Address a) {
		formatAddress = a.getMaxAddressLineIndex() >= 0 ? RegeocodeAddress
				.text(a.getAddressLine(0)) : "";
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
