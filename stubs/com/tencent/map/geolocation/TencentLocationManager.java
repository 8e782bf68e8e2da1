// Stand-in for the location SDK's manager: fixes come from the platform's LocationManager (every
// enabled provider, the last known fix first) and reach the listener on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
	private static final int ERROR_NO_PROVIDER = 1;

	private static TencentLocationManager instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, LocationListener> active = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		this.context = context;
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new TencentLocationManager(app);
		}
		return instance;
	}

	/**
	 * This stub returns nothing, whereas the location SDK's method returns an int that is 0 when
	 * registration succeeds. Here a failure to register with any provider reaches the listener
	 * instead, posted to the main thread, as error 1 with a null location.
	 */
	public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		final LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new PlatformLocation(context, location), 0, "OK");
			}
		};
		active.put(listener, platform);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		boolean registered = false;
		Location last = null;
		for (String provider : providers) {
			try {
				lm.requestLocationUpdates(provider, request.getInterval(), 0f, platform, Looper.getMainLooper());
				registered = true;
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				// this provider is not permitted: try the others
			}
		}
		final Location first = last;
		final boolean ok = registered;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (active.get(listener) != platform) {
					return;
				}
				if (!ok) {
					listener.onLocationChanged(null, ERROR_NO_PROVIDER, "no location provider enabled");
				} else if (first != null) {
					platform.onLocationChanged(first);
				}
			}
		});
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener platform = active.remove(listener);
		if (platform != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platform);
		}
	}
}
