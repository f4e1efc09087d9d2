/*
 * Reads the last known position from the system, not a fresh fix.
 */
package org.dorraren.mamafan.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 获取用户位置
 */
public class LocationObtain {

	/** 返回 {纬度, 经度}；取不到位置时为 {0, 0} */
	public static double[] showLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// GPS is asked first, and the network provider only when GPS yields nothing.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (location == null && lm != null && lm.isProviderEnabled(provider)) {
					location = lm.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			// Without location permission the call throws, and the result falls back to {0, 0}.
			e.printStackTrace();
		}
		return location == null ? new double[] { 0, 0 }
				: new double[] { location.getLatitude(), location.getLongitude() };
	}
}
