/*
 * Stand-in for the AMap search SDK (com.amap.api.services): geocoding and reverse geocoding with
 * android.location.Geocoder (the one LocationManagerProxy.getGeocoder gives), which works off the
 * main thread; the listener is called on the main Looper. Result code 0 is success, 27 (AMap's
 * network error) when the Geocoder failed.
 */
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private static final int ERROR_NETWORK = 27;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		public void onRegeocodeSearched(RegeocodeResult result, int rCode);

		public void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LocationManagerProxy.getGeocoder(context).getFromLocation(
				query.point.getLatitude(), query.point.getLongitude(), 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						regeocoded(new RegeocodeResult(addresses.isEmpty() ? null
								: new RegeocodeAddress(addresses.get(0))), 0);
					}

					@Override
					public void onError(String errorMessage) {
						regeocoded(null, ERROR_NETWORK);
					}
				});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = query.locationName;
		// Where AMap uses the city to narrow the search, this stub only puts the city in front of
		// the name, unless the name already contains it.
		if (query.city != null && !name.contains(query.city))
			name = query.city + name;
		LocationManagerProxy.getGeocoder(context).getFromLocationName(name, 10,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
						for (Address a : addresses)
							list.add(new GeocodeAddress(a));
						geocoded(new GeocodeResult(list), 0);
					}

					@Override
					public void onError(String errorMessage) {
						geocoded(null, ERROR_NETWORK);
					}
				});
	}

	private void regeocoded(final RegeocodeResult result, final int rCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(result, rCode);
			}
		});
	}

	private void geocoded(final GeocodeResult result, final int rCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGeocodeSearched(result, rCode);
			}
		});
	}
}
