/*
 * Drives the homepage map screen end to end for a signed-in driver whose service type is "1". One
 * posted goods record shows up as a single marker, and the camera starts centred on it. The first
 * location fix moves the camera to the fix at zoom 10 and leads to a stored location with role
 * "4". Later fixes leave the camera where it is. A marker click opens the goods detail, and a
 * JPush message broadcast through MyReceiver reloads the markers. The lifecycle checks at the end
 * count network location requests and check that destroy removes the "homepage" callback.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import cn.jpush.android.api.JPushInterface;

import main.kuaipipi.main.GoodsDetailActivity;
import main.kuaipipi.main.HomepageActivity;
import main.kuaipipi.receiver.MyReceiver;
import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MapTest extends AppTestBase {

	/**
	 * Posts one goods record as account 99 with fixed from and to cities; the coordinates go in as
	 * strings because call takes string key/value pairs.
	 */
	private void goods(String title, String lat, String lng) throws Exception {
		call("account_id=99&m=goods&a=postgoodsinfo", "title", title, "lat", lat, "lng", lng, "from_city", "广州",
				"to_city", "长沙");
	}

	@Test
	public void goodsAreMarkersFirstFixCentresAndPushReloads() throws Exception {
		int id = signup("13200000001", "secret1", 2);
		signedIn(id, 2, "13200000001");
		KuaipipiSetting.getInstance().setServiceType("1");
		goods("钢材", "23.1", "113.2");
		ActivityController<HomepageActivity> screen = Robolectric.buildActivity(HomepageActivity.class).setup();
		HomepageActivity map = screen.get();
		MapView view = map.findViewById(R.id.mapview);
		// The marker comes from a load that finishes after setup, so the count is awaited instead
		// of asserted at once.
		waitFor(() -> view.getMap().getMapScreenMarkers().size() == 1);
		Marker marker = view.getMap().getMapScreenMarkers().get(0);
		assertEquals(new LatLng(23.1, 113.2), marker.getPosition());
		// Before any fix arrives, the camera sits on the only goods position.
		assertEquals(new LatLng(23.1, 113.2), view.getMap().getCamera().target);

		// The first fix replaces the goods-centred view: the camera target becomes (22.5, 114.0)
		// at zoom 10.
		fix(22.5, 114.0);
		assertEquals(new LatLng(22.5, 114.0), view.getMap().getCamera().target);
		assertEquals(10f, view.getMap().getCamera().zoom, 0f);
		// The posted location is filed under the account id as a string key, so the lookup uses ""
		// + id.
		waitForStored("locations", "" + id);
		JsonObject posted = stored().getAsJsonObject("locations").getAsJsonObject("" + id);
		assertEquals("4", posted.get("role").getAsString());
		// A second fix at (30, 120) must not move the camera; only the first fix centres it.
		fix(30.0, 120.0);
		assertEquals(new LatLng(22.5, 114.0), view.getMap().getCamera().target);

		map.onMarkerClick(marker);
		Intent detail = nextStarted(map);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// "1" is the id the server gave the only goods record posted so far.
		assertEquals("1", detail.getStringExtra("id"));

		goods("水果", "28.2", "112.9");
		// onReceive is called directly with the message-received action; the reload that follows
		// picks up the second goods post, which makes two markers.
		new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
		waitFor(() -> view.getMap().getMapScreenMarkers().size() == 2);

		// the map's own location client runs only while the screen is shown; destroy ends the rest
		screen.pause();
		// After pause only one network request is left, and resume brings the count back to 2.
		assertEquals(1, locationRequests());
		screen.resume();
		assertEquals(2, locationRequests());
		screen.pause().stop().destroy();
		assertEquals(0, locationRequests());
		assertFalse(MyReceiver.callbackHashMap.containsKey("homepage"));
	}

	/**
	 * Counts the NETWORK_PROVIDER requests held by Robolectric's shadow of the system
	 * LocationManager.
	 */
	private static int locationRequests() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
	}
}
