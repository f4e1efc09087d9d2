/*
 * Shows a route on a map from the stored current position to a destination and can hand off to
 * SimpleNaviActivity for guidance. init reads the start from SPUtils. It reads the end from an
 * incoming_item RetEntity or, when the intent type is "fragment", from a BabyServiceEntity. If
 * either point is missing it toasts and finishes, and onCreate then stops. Otherwise initView
 * registers this activity as the AMapNavi listener, and initRoute asks for a driving route that
 * onCalculateRouteSuccess draws through RouteOverLay. The walk button asks for a walking route
 * before launching guidance. MapView lifecycle calls are forwarded from onResume, onPause and
 * onDestroy.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.SimpleNaviActivity;
import org.dorraren.mamafan.domain.BabyServiceEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;

public class ServiceMapActivity extends BaseActivity implements
		View.OnClickListener, AMapNaviListener {

	private ImageView back;
	private MapView mMapView;
	private AMap mAMap;
	private boolean mIsDriveMode = true;

	private NaviLatLng mNaviStart;// 启点坐标
	private NaviLatLng mNaviEnd;// 终点坐标
	private ArrayList<NaviLatLng> mStartPoints;
	private ArrayList<NaviLatLng> mEndPoints;

	private AMapNavi mAMapNavi;

	private RouteOverLay mRouteOverLay;
	private boolean mIsCalculateRouteSuccess = false;// 之前的路线是否计算成功
	private String endLongitude;
	private String endlatitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_map_detail);
		init();
		// 没有可用的位置信息时已关闭界面
		if (isFinishing()) {
			return;
		}
		// initView depends on init having created mStartPoints and mEndPoints. The isFinishing
		// check above keeps it from running when init bailed out and those lists are still null.
		initView(savedInstanceState);
		initRoute();
	}

	private void initRoute() {
		mIsCalculateRouteSuccess = true;
		mIsDriveMode = true;
		calculateDriveRoute();
	}

	private void initView(Bundle savedInstanceState) {
		// AMapNavi reports route results asynchronously through this activity's listener methods,
		// so it is registered before any route is requested.
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);
		mStartPoints.clear();
		mEndPoints.clear();
		mStartPoints.add(mNaviStart);
		mEndPoints.add(mNaviEnd);
		RadioButton btn_by_car = (RadioButton) findViewById(R.id.btn_by_car);
		RadioButton btn_by_walk = (RadioButton) findViewById(R.id.btn_by_walk);
		btn_by_car.setOnClickListener(this);
		btn_by_walk.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		mRouteOverLay = new RouteOverLay(mAMap, null);
	}
	
	public void getLocationInfo() {
		// Coordinates are stored as strings and default to "" when absent, which init treats as
		// missing.
		longitude = (String) SPUtils.get(this, "longitude", "");
		latitude = (String) SPUtils.get(this, "latitude", "");
	}
	
	private void init(){
		getLocationInfo();
		if((!TextUtils.isEmpty(longitude)) && (!TextUtils.isEmpty(latitude))){
			Double startLongitude = Double.parseDouble(longitude);
			Double startLatitude = Double.parseDouble(latitude);
			
			Intent intent = getIntent();
			RetEntity incoming_item = (RetEntity) intent.getSerializableExtra("incoming_item");
			
			// A "fragment" intent type overrides these values below.
			if (incoming_item != null) {
				endLongitude = incoming_item == null ? "" : incoming_item.getLongitude();
				endlatitude = incoming_item == null ? "" : incoming_item.getLatitude();
			
			}
			
			if(!TextUtils.isEmpty(intent.getType()) && intent.getType().equals("fragment")){
				BabyServiceEntity babyServiceEntity = (BabyServiceEntity) intent.getSerializableExtra("babyServiceEntity");
				endLongitude = babyServiceEntity == null ? "" : babyServiceEntity.longitude;
				endlatitude = babyServiceEntity == null ? "" : babyServiceEntity.latitude;
			}
			// This check also catches a null BabyServiceEntity, which leaves both values as "".
			if(TextUtils.isEmpty(endlatitude) || TextUtils.isEmpty(endLongitude)){
				MyToast.showLong(this,  "获取位置信息失败");
				finish();
				return;
			}
			// NaviLatLng takes latitude first. For example, a stored longitude "116.4" and
			// latitude "39.9" become NaviLatLng(39.9, 116.4).
			mNaviStart = new NaviLatLng(startLatitude,startLongitude);
			mNaviEnd = new NaviLatLng(Double.parseDouble(endlatitude),Double.parseDouble(endLongitude));
			mStartPoints = new ArrayList<NaviLatLng>();
			mEndPoints = new ArrayList<NaviLatLng>();
		}else{
			MyToast.showLong(this,  "获取位置信息失败");
			finish();
		}
	}

	private void calculateDriveRoute() {
		// A true return only means the request was accepted. The route itself arrives later
		// through onCalculateRouteSuccess or onCalculateRouteFailure.
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, null, AMapNavi.DrivingDefault);
		if (!isSuccess) {
			MyToast.showShort(this, "路线计算失败,检查参数情况");
		}
	}

	private void calculateFootRoute() {
		boolean isSuccess = mAMapNavi.calculateWalkRoute(mNaviStart, mNaviEnd);
		if (!isSuccess) {
			MyToast.showShort(this, "路线计算失败,检查参数情况");
		}
	}

	private void startGPSNavi(boolean isDrive) {
		// Drive mode is forced on before the test, so when isDrive is true the condition reduces
		// to mIsCalculateRouteSuccess.
		mIsDriveMode = true;
		if ((isDrive && mIsDriveMode && mIsCalculateRouteSuccess)
				|| (!isDrive && !mIsDriveMode && mIsCalculateRouteSuccess)) {
			Intent gpsIntent = new Intent(this,
					SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			bundle.putInt("activityindex", 3);
			gpsIntent.putExtras(bundle);
			gpsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gpsIntent);
		} else {
			MyToast.showShort(this, "请先进行相对应的路径规划，再进行导航");
		}
	}

	private void startGPSNaviByWalk(boolean isDrive) {
		// This check matches startGPSNavi's but keeps the current mode. After the walk button sets
		// mIsDriveMode false, a false isDrive takes the second branch.
		if ((isDrive && mIsDriveMode && mIsCalculateRouteSuccess)
				|| (!isDrive && !mIsDriveMode && mIsCalculateRouteSuccess)) {
			Intent gpsIntent = new Intent(this,
					SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			bundle.putInt("activityindex", 3);
			gpsIntent.putExtras(bundle);
			gpsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gpsIntent);
		} else {
			MyToast.showShort(this, "请先进行相对应的路径规划，再进行导航");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			back();
			break;

		case R.id.btn_by_car:// 驾车模式
			startGPSNavi(true);
			break;
		case R.id.btn_by_walk:// 步行模式
			// Both flags are set before the walking route is requested, and guidance launches
			// right away without waiting for that route's callback.
			mIsCalculateRouteSuccess = true;
			mIsDriveMode = false;
			calculateFootRoute();
			startGPSNaviByWalk(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onArriveDestination() {
		
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
		
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		MyToast.showShort(this, "路径规划出错");
		mIsCalculateRouteSuccess = true;
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		// With no path available, nothing is drawn and the success flag stays as it was.
		if (naviPath == null) {
			return;
		}
		// 获取路径规划线路，显示到地图上
		mRouteOverLay.setRouteInfo(naviPath);
		// The overlay was created in initView on this same map, so setRouteInfo must come before
		// addToMap to draw the new path.
		mRouteOverLay.addToMap();
		mIsCalculateRouteSuccess = true;
	}

	@Override
	public void onEndEmulatorNavi() {
		
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
		
	}

	@Override
	public void onInitNaviFailure() {
		
	}

	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onStartNavi(int arg0) {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When init finishes the activity during onCreate, initView never runs and mMapView stays
		// null, yet onDestroy still runs.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// This drops the listener from the AMapNavi instance taken from getInstance, so route
		// callbacks no longer reach this destroyed activity.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}
}
