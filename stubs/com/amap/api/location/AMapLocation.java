/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a fix from
 * android.location.LocationManager with the city, province and address of the first
 * android.location.Address the Geocoder gave for it ("" when there is none).
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	private String city = "";
	private String province = "";
	private String address = "";

	AMapLocation(Location location, Address a) {
		super(location);
		if (a != null) {
			city = text(a.getLocality());
			province = text(a.getAdminArea());
			if (a.getMaxAddressLineIndex() >= 0)
				address = text(a.getAddressLine(0));
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getAddress() {
		return address;
	}
}
