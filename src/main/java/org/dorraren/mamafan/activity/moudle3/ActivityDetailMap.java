/*
 * Shows one event location on an AMap 2D map. init reads a RetEntity from the intent extra "ret",
 * drawMarkers parses its latitude and longitude strings into one marker titled with the area name,
 * and onMapLoaded then fits the camera to that point. latLng links the two steps; when the
 * coordinates are missing it stays null and the camera is left as it is. The MapView works only
 * because each activity lifecycle callback is forwarded to it.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyToast;

public class ActivityDetailMap extends BaseActivity implements AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener {

	private MapView mapView;

	private LatLng latLng;

	private MarkerOptions markerOption;

	private AMap aMap;

	private RetEntity entity;

	private double parseLatitude;

	private double parseLongitude;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail_map);
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView must receive onCreate before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void init() {
		entity = (RetEntity) getIntent().getSerializableExtra("ret");
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		addMarkersToMap();
	}

	private void addMarkersToMap() {
		drawMarkers();
	}

	private void drawMarkers() {
		String latitude = entity.getLatitude();
		String longitude = entity.getLongitude();
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			// Non-numeric text makes parseDouble throw NumberFormatException; an empty or null
			// string takes the toast branch instead.
			parseLatitude = Double.parseDouble(latitude);
			parseLongitude = Double.parseDouble(longitude);
			latLng = new LatLng(parseLatitude, parseLongitude);
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
					.title(entity.getAreaName())
					.icon(BitmapDescriptorFactory.defaultMarker(210))
					.draggable(true));

			marker.showInfoWindow();// 设置默认显示一个infowindow
		} else {
			MyToast.showShort(ActivityDetailMap.this, "获取地理位置失败");
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the tap to the map's default handling.
		return false;
	}

	@Override
	public void onMapLoaded() {
		// 改变可视区域为指定的经纬度范围
		if (latLng == null) {
			return;
		}
		// The bounds hold a single point, and 10 is the padding in pixels around it.
		LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}
}
