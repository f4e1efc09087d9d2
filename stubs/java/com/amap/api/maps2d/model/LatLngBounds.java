// Stand-in for the AMap 2D map SDK (map service, not available here).
package com.amap.api.maps2d.model;

public class LatLngBounds {
	public static class Builder {
		/**
		 * The point is not kept here, unlike AMap's builder, which widens the bounds to take in
		 * each point.
		 */
		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
