// Stand-in for the map SDK's projection: Web Mercator pixels of a MapView at its zoom and centre.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

public class Projection {
	private static final int TILE_SIZE = 256;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = TILE_SIZE * Math.pow(2, mapView.zoom) * mapView.getResources().getDisplayMetrics().density;
		GeoPoint c = mapView.center;
		out.x = (int) Math.round((x(point) - x(c)) * world + mapView.getWidth() / 2.0);
		out.y = (int) Math.round((y(point) - y(c)) * world + mapView.getHeight() / 2.0);
		return out;
	}

	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
