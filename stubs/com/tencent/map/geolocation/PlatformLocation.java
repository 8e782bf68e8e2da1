// Stand-in for the location SDK's fix, over a platform Location; the name and address come from
// the platform's Geocoder, and the name falls back to the coordinates when it finds none.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class PlatformLocation implements TencentLocation {
	private final Context context;
	private final Location location;
	private boolean resolved;
	private String name;
	private String address;

	PlatformLocation(Context context, Location location) {
		this.context = context;
		this.location = location;
	}

	@Override
	public double getLatitude() {
		return location.getLatitude();
	}

	@Override
	public double getLongitude() {
		return location.getLongitude();
	}

	@Override
	public float getAccuracy() {
		return location.getAccuracy();
	}

	@Override
	public String getName() {
		resolve();
		return name;
	}

	@Override
	public String getAddress() {
		resolve();
		return address;
	}

	private void resolve() {
		if (resolved) {
			return;
		}
		resolved = true;
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					name = a.getFeatureName();
					if (a.getMaxAddressLineIndex() >= 0) {
						address = a.getAddressLine(0);
					}
				}
			} catch (IOException e) {
				// no geocoder service reachable: keep the coordinates
			} catch (IllegalArgumentException e) {
				// coordinates out of range: keep the coordinates
			}
		}
		if (name == null) {
			name = String.format(Locale.US, "%.6f, %.6f", getLatitude(), getLongitude());
		}
	}
}
