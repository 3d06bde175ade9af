/*
 * Shows transport orders as markers on a map and opens the goods detail for a tapped marker.
 * onCreate calls setMapView, which sets up the map's location layer, loads the orders and checks
 * for a running transport. It also registers a receiver callback that reloads the orders and
 * starts an application-level location listener. That listener centres the map and reports the
 * position once. The activity is also the map's LocationSource: activate creates a location client
 * whose fixes go to the map's listener, onPause deactivates it and onResume activates it again.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.ArrayList;
import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.receiver.MyReceiver;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.KuaipipiUtil;

public class HomepageActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
													LocationSource, AMapLocationListener{
	protected AMap aMap;
	protected MapView mapView;
	protected String tag = HomepageActivity.class.getName();
	protected LocationSource.OnLocationChangedListener mlocationlistener;
	AMapLocationClient mlocationClient;
	AMapLocationClientOption mLocationOption;
	protected MarkerOptions markerOption ;
	/**
	 * markerOptionlst and positions are filled in the same order from the same array.
	 * onMarkerClick searches positions, not the markers.
	 */
	ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
	protected ArrayList<JsonObject> positions = new ArrayList<JsonObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_grab_order_activity);
		mapView = (MapView) findViewById(R.id.mapview);
		setMapView(savedInstanceState);
		// The "homepage" key must match the key removed in onDestroy. Messages that arrive while
		// the activity is finishing are ignored.
		MyReceiver.registerCallback("homepage", new MyReceiver.MyReceiverCallback() {
			
			@Override
			public void receiveMsg(String msg) {
				if(!isFinishing())
					loadTransport();
			}
		});
		((KuaipipiApplication)getApplication()).startLocation(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == 0) {
						((KuaipipiApplication)getApplication()).setLat(amapLocation.getLatitude());
						((KuaipipiApplication)getApplication()).setLng(amapLocation.getLongitude());
						// centre the map and report the position only on the first fix
						if(aMap!=null && hasMoved==false){
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude()),10));
							updateMemberLocation(amapLocation.getLatitude(),amapLocation.getLongitude());
							hasMoved = true;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Set after the first successful fix, so later fixes neither move the camera nor send the
	 * position again.
	 */
	protected boolean hasMoved = false;
	
	/**
	 * Posts the coordinates with role "4". The callback does nothing with the response.
	 */
	protected void updateMemberLocation(final double lat,final double lng){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lat", lat+"");
		params.put("lng", lng+"");
		params.put("role", "4");
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			
			@Override
			public void handMsg(String val) {
			}
		},HttpUrls.updateMemberLocation(), params, 7, null));
	}
	
	protected void setMapView(Bundle savedInstanceState){
		// Only the first call creates the map from the MapView, passing the saved state so the map
		// can restore itself.
		if (aMap == null) {
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
		}
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);
		
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示 
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		myLocationStyle.strokeWidth(5);
		aMap.setMyLocationStyle(myLocationStyle);
		
		// Both requests start as soon as the map is configured, before any location fix has
		// arrived.
		loadTransport();
		checkHasTransportRunning();
	}
	
	private void addMarkersToMap(JsonArray array) {
		// clear removes every overlay on the map, so each reload replaces the earlier markers
		// instead of adding to them.
		aMap.clear();
		markerOptionlst.clear();
		positions.clear();
		positions.addAll(KuaipipiUtil.array2list(array));
        
		for(int i=0; i<array.size(); i++){
			JsonObject object = array.get(i).getAsJsonObject();
			// Each marker sits at the order's origin. Its title is from_place, and its snippet
			// joins from_place and to_place with a dash.
			LatLng latLng = new LatLng(object.get("from_lat").getAsDouble(),object.get("from_lng").getAsDouble());
			
			MarkerOptions option = new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_grab_a_single_emergency_car))
                            .title(object.get("from_place").getAsString()).snippet(object.get("from_place").getAsString()+"-"+object.get("to_place").getAsString());
			markerOptionlst.add(option);
		}
		aMap.addMarkers(markerOptionlst, true);
		// Jumps to the first order at zoom 11. This and the zoom-10 move on the first location fix
		// happen in whatever order the responses arrive, and the later one decides the view.
		if(markerOptionlst.size()>0){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOptionlst.get(0).getPosition(), 11));
		}
	}
	
	protected void loadTransport(){
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			
			@Override
			public void handMsg(String val) {
				JsonArray array = new GsonParseUtil(val).getJsonArray();
				addMarkersToMap(array);
			}
		},HttpUrls.getTransportList(1, Integer.parseInt(KuaipipiSetting.getInstance().getServiceType())),getContext()));
	}

	protected void checkHasTransportRunning(){
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			
			@Override
			public void handMsg(String val) {
				// Only a response that has a "status" key opens FilterGoodsActivity, which
				// receives the raw response text as "info".
				if(new GsonParseUtil(val).getJsonObject().has("status")){
					Intent i = new Intent(getContext(), FilterGoodsActivity.class);
					i.putExtra("info", val);
					startActivity(i);
				}
			}
		},HttpUrls.hasTransportRunning()));
	}

	@Override
	public void onMapLoaded() {
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Matches by exact origin coordinates, so when two orders share an origin the first one in
		// the list wins. Returning false lets the map apply its default marker-click behaviour as
		// well.
		for(int i=0; i<positions.size(); i++){
			JsonObject object = positions.get(i);
			LatLng latLng = new LatLng(object.get("from_lat").getAsDouble(),object.get("from_lng").getAsDouble());
			if(latLng.equals(marker.getPosition())){
				Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
				intent.putExtra("id", object.get("id").getAsString());
				startActivity(intent);
				break;
			}
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// MapView must receive the activity lifecycle calls: pause, resume, save state and destroy.
		mapView.onPause();
		// The location client is stopped and released while the activity is paused.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// onPause deactivated the location source; it starts again here.
		if(mlocationClient==null && mlocationlistener!=null){
			activate(mlocationlistener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the callback registered in onCreate, so receiver messages no longer reach this
		// destroyed activity.
		MyReceiver.callbackHashMap.remove("homepage");
		((KuaipipiApplication)getApplication()).stopLocation();
		mapView.onDestroy();
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The listener is kept so onResume can call activate with it again after deactivate has
		// nulled the client.
		mlocationlistener = onLocationChangedListener;
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		// Asks for a fix every 10 × 1000 = 10,000 ms in battery-saving mode. Each fix arrives in
		// this class's onLocationChanged, which forwards it to the map.
		mLocationOption.setInterval(10*1000);
		mlocationClient.setLocationListener(HomepageActivity.this);
		//设置为低功耗定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
		
	}

	@Override
	public void deactivate() {
		if(mlocationClient!=null){
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are forwarded whatever their error code, unlike the application-level listener in
		// onCreate, which acts only on code 0.
		if(mlocationlistener!=null && amapLocation!=null){
			mlocationlistener.onLocationChanged(amapLocation);
		}	
	}
	
}
