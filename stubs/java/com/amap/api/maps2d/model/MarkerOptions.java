// Stand-in for the AMap 2D map SDK (map service, not available here).
package com.amap.api.maps2d.model;

public class MarkerOptions {
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
