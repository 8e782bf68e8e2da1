// Stand-in for the map SDK's controller of a MapView: zoom level and centre.
package com.tencent.tencentmap.mapsdk.map;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		mapView.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		mapView.invalidate();
	}
}
