// Stand-in for the location SDK's request: how often fixes are wanted.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	private long interval = 10000;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long intervalMs) {
		interval = intervalMs;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
