/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the fix comes from
 * android.location.LocationManager (its GPS and network providers, and the last known location),
 * the city, province and address from android.location.Geocoder; the listener gets an
 * AMapLocation on the main thread. A minTime of -1 asks for one fix.
 * getGeocoder gives the Geocoder this uses (one per application), so a Robolectric test can give
 * it addresses with ShadowGeocoder.
 */
package com.amap.api.location;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };
	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app, Locale.CHINA);
			geocoderContext = app;
		}
		return geocoder;
	}

	/**
	 * provider is AMap's ("lbs"); the fix is asked of every GPS and network provider there is.
	 */
	public void requestLocationData(String provider, long minTime,
			float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(listener, minTime == -1);
		requests.put(listener, request);
		List<String> all = manager.getAllProviders();
		Location last = null;
		// Unlike AMap, whose lbs provider uses AMap's own network positioning, this stub ignores
		// provider and asks only Android's GPS and network providers.
		for (String p : PROVIDERS) {
			if (!all.contains(p))
				continue;
			manager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance,
					request, Looper.getMainLooper());
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (last == null || l.getTime() > last.getTime()))
				last = l;
		}
		if (last != null) {
			final Location fix = last;
			final Request r = request;
			handler.post(new Runnable() {
				@Override
				public void run() {
					r.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = requests.remove(listener);
		if (request != null)
			manager.removeUpdates(request);
	}

	public void destroy() {
		for (Request request : requests.values())
			manager.removeUpdates(request);
		requests.clear();
	}

	private class Request implements LocationListener {
		final AMapLocationListener listener;
		final boolean once;
		boolean done;

		Request(AMapLocationListener listener, boolean once) {
			this.listener = listener;
			this.once = once;
		}

		@Override
		public void onLocationChanged(final Location location) {
			if (done || requests.get(listener) != this)
				return;
			if (once) {
				done = true;
				manager.removeUpdates(this);
			}
			// City, province and address come from Android's Geocoder here, where AMap fills them
			// in from its own location service.
			getGeocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1, new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							deliver(location, addresses.isEmpty() ? null : addresses.get(0));
						}

						@Override
						public void onError(String errorMessage) {
							deliver(location, null);
						}
					});
		}

		private void deliver(Location location, Address address) {
			final AMapLocation aLocation = new AMapLocation(location, address);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (requests.get(listener) == Request.this)
						listener.onLocationChanged(aLocation);
				}
			});
		}
	}
}
