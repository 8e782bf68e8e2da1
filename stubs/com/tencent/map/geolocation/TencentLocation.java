// Stand-in for the location SDK's fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
	double getLatitude();

	double getLongitude();

	float getAccuracy();

	String getName();

	String getAddress();
}
