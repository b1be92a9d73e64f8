/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the provider name callers pass to
 * LocationManagerProxy.requestLocationData.
 */
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
