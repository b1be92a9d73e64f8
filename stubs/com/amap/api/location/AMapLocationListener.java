/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the listener that
 * LocationManagerProxy answers with an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	public void onLocationChanged(AMapLocation location);
}
