// Stand-in for the AMap search SDK (POI search service, not available here).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/** POI search is not available here: each search answers its listener with an empty result and an error code. */
public class PoiSearch {
	private static final int ERROR_UNAVAILABLE = -1;
	private final Query query;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		public Query(String keyword, String category, String city) {
		}

		public void setPageSize(int size) {
		}

		public void setPageNum(int page) {
		}

		public void setLimitDiscount(boolean limit) {
		}

		public void setLimitGroupbuy(boolean limit) {
		}
	}

	public static class SearchBound {
		public SearchBound(LatLonPoint center, int radiusMeters, boolean sortByDistance) {
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onPoiSearched(new PoiResult(query), ERROR_UNAVAILABLE);
			}
		});
	}
}
