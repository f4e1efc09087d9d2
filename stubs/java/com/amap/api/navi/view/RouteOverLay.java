// Stand-in for the AMap navigation SDK (navigation service, not available here).
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

/** Draws nothing: the map here shows nothing. */
public class RouteOverLay {
	public RouteOverLay(AMap map, AMapNaviPath path) {
	}

	public void setRouteInfo(AMapNaviPath path) {
	}

	public void addToMap() {
	}
}
