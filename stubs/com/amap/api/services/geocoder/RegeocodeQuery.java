/*
 * Stand-in for the AMap search SDK (com.amap.api.services): a reverse-geocode query. The radius
 * and coordinate type are taken but not used: android.location.Geocoder has neither.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
