// Stand-in for the location SDK's listener; error 0 means the location is a fix.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
