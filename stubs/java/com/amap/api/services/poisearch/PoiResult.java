// Stand-in for the AMap search SDK (POI search service, not available here).
package com.amap.api.services.poisearch;

import java.util.Collections;
import java.util.List;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

/** The answer to a query that could not be run: no places and no suggested cities. */
public class PoiResult {
	private final PoiSearch.Query query;

	PoiResult(PoiSearch.Query query) {
		this.query = query;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public List<PoiItem> getPois() {
		return Collections.emptyList();
	}

	public List<SuggestionCity> getSearchSuggestionCitys() {
		return Collections.emptyList();
	}
}
