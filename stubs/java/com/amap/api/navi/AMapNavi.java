// Stand-in for the AMap navigation SDK (navigation service, not available here).
package com.amap.api.navi;

import java.util.List;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

/** Navigation is not available here: route requests are refused and there is no route. */
public class AMapNavi {
	public static final int DrivingDefault = 0;
	private static final AMapNavi INSTANCE = new AMapNavi();

	public static AMapNavi getInstance(Context context) {
		return INSTANCE;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		return false;
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		return false;
	}

	public AMapNaviPath getNaviPath() {
		return null;
	}
}
