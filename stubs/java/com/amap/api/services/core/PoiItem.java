// Stand-in for the AMap search SDK (POI search service, not available here).
package com.amap.api.services.core;

/** A place found by a POI search; none are found here, as the search is not available. */
public abstract class PoiItem {
	public abstract String getPoiId();

	public abstract String getTitle();

	public abstract String getSnippet();

	public abstract String getCityName();

	public abstract String getAdCode();

	public abstract String getAdName();

	public abstract String getDirection();

	public abstract int getDistance();
}
