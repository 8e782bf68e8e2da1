package com.quabevia.im;

/**
 * Hands the place picked on the map back to the chat that opened it. The chat registers its
 * callback before opening the map; the map calls callback(data) once with its result.
 */
public class LocationHelper {

	public interface LocationCallback {
		void onCallback(Object data);
	}

	private static final LocationHelper INSTANCE = new LocationHelper();

	private LocationCallback locationCallback;

	private LocationHelper() {
	}

	public static LocationHelper getInstance() {
		return INSTANCE;
	}

	public void setLocationCallback(LocationCallback callback) {
		locationCallback = callback;
	}

	public void callback(Object data) {
		LocationCallback cb = locationCallback;
		locationCallback = null;
		if (cb != null) {
			cb.onCallback(data);
		}
	}
}
