// Stand-in for the map SDK's overlay: a layer the MapView draws on each redraw.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView) {
	}
}
