// Stand-in for the AMap search SDK (POI search service, not available here).
package com.amap.api.services.core;

/** A city suggested by a POI search; none are suggested here, as the search is not available. */
public abstract class SuggestionCity {
	public abstract String getCityName();
}
