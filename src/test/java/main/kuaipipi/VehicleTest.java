/*
 * Tests the vehicle screens: the list with its filter screen and detail, favouriting by a
 * consignor, the refusal for a driver, and publishing from the list's title button. Vehicles are
 * set up by direct calls made for signed-up drivers, then each screen is driven with AppTestBase
 * helpers and GoodsTest's list helpers. Results are read both on screen and in the stored data.
 * The tests expect the first vehicle posted in a test to get id 1.
 */
package main.kuaipipi;

import static main.kuaipipi.GoodsTest.rowText;
import static main.kuaipipi.GoodsTest.rows;
import static main.kuaipipi.GoodsTest.pullDown;
import static main.kuaipipi.GoodsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import main.kuaipipi.main.FavVehicleList;
import main.kuaipipi.main.FilterVehicleActivity;
import main.kuaipipi.main.FindVehicleList;
import main.kuaipipi.main.MainActivity;
import main.kuaipipi.main.PublishVehicleActivity;
import main.kuaipipi.main.VehicleDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VehicleTest extends AppTestBase {

	/** A driver with a profile publishes a vehicle, as the stand-in receives it. */
	private int vehicle(String mobile, String len) throws Exception {
		// The driver profile is posted before the vehicle, so list rows show the name 王师傅 plus the
		// length, and 6年 from jl 6.
		int id = signup(mobile, "secret1", 2);
		call("account_id=" + id + "&m=member&a=postdriverinfo", "name", "王师傅" + len, "jl", "6");
		// vehicle_type 2 shows as 平板车 in the list, and weight 10 as 10.0吨.
		call("account_id=" + id + "&m=vehicle&a=postvehicle", "title", "车", "len", len, "wid", "2", "het", "2",
				"weight", "10", "vehicle_type", "2", "from_city", "广东", "to_city", "湖南", "mobile", mobile, "image", "");
		// Returns the driver's account id, not the vehicle's id.
		return id;
	}

	@Test
	public void vehicleListFiltersAndOpensDetail() throws Exception {
		vehicle("13300000001", "4");
		vehicle("13300000002", "9");
		FindVehicleList screen = open(FindVehicleList.class);
		assertEquals("找车", text(screen, R.id.tv_title));
		waitFor(() -> rows(screen).getCount() == 2);
		// The vehicle posted later (length 9) is row 0, so the list shows the newest first.
		assertEquals("王师傅9", rowText(screen, 0, R.id.tv_title));
		assertEquals("6年", rowText(screen, 0, R.id.tv_jialing));
		assertEquals("10.0吨", rowText(screen, 0, R.id.tv_weight));
		assertEquals("平板车", rowText(screen, 0, R.id.tv_vehicle_type));

		click(screen, R.id.tv_title_right);
		// The filter screen is opened from the intent the list started, and its result is handed
		// back below with receiveResult, because Robolectric doesn't pass one activity's result to
		// another by itself.
		Intent filterRequest = nextStarted(screen);
		FilterVehicleActivity filter = open(FilterVehicleActivity.class, filterRequest);
		// With ApiServer, capacity is len×wid×het. The range 10 to 20 keeps the 4×2×2 vehicle (16)
		// and drops the 9×2×2 one (36).
		type(filter, R.id.et_capacity_1, "10");
		type(filter, R.id.et_capacity_2, "20");
		click(filter, R.id.tv_filter);
		shadowOf(screen).receiveResult(filterRequest, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		waitFor(() -> rows(screen).getCount() == 1);
		assertEquals("王师傅4", rowText(screen, 0, R.id.tv_title));

		tapRow(screen, 0);
		Intent detail = nextStarted(screen);
		assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The id travels as a string extra; the length-4 vehicle was posted first, so it is "1".
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void consignorFavouritesVehicle() throws Exception {
		vehicle("13300000003", "4");
		int id = signup("13300000004", "secret1", 1);
		// Signs in as the consignor (type 1), so the favourite and detail requests below are made
		// for that account.
		signedIn(id, 1, "13300000004");
		// Tapping fav on vehicle 9, which doesn't exist, adds nothing: the favourites list later
		// has exactly one row.
		click(open(VehicleDetailActivity.class, intent(VehicleDetailActivity.class, "id", "9")), R.id.btn_fav);
		VehicleDetailActivity detail = open(VehicleDetailActivity.class, intent(VehicleDetailActivity.class, "id", "1"));
		// Waiting for the title means the detail reply has arrived before the other fields are
		// read.
		waitFor(() -> "王师傅4".equals(text(detail, R.id.tv_title)));
		// Each dimension prints with one decimal, joined by X.
		assertEquals("车辆规格：4.0X2.0X2.0(米)", text(detail, R.id.tv_capacity));
		assertEquals("司机：王师傅4", text(detail, R.id.tv_contactor));
		click(detail, R.id.btn_dial);
		// The dial button starts an intent whose data is a tel: URI with the poster's mobile.
		assertEquals("tel:13300000003", nextStarted(detail).getDataString());

		click(detail, R.id.btn_fav);
		// The title's tag holds the favourite state: "1" once favourited, "0" before.
		waitFor(() -> "1".equals(detail.findViewById(R.id.tv_title).getTag()));
		FavVehicleList favs = open(FavVehicleList.class);
		assertEquals("收藏货车", text(favs, R.id.tv_title));
		waitFor(() -> rows(favs).getCount() == 1);
		assertEquals("王师傅4", rowText(favs, 0, R.id.tv_title));
		tapRow(favs, 0);
		assertEquals(VehicleDetailActivity.class.getName(), nextStartedName(favs));
	}

	@Test
	public void driverMayNotFavouriteVehicle() throws Exception {
		int id = vehicle("13300000005", "4");
		// The driver who posted the vehicle signs in as type 2.
		signedIn(id, 2, "13300000005");
		VehicleDetailActivity detail = open(VehicleDetailActivity.class, intent(VehicleDetailActivity.class, "id", "1"));
		// The click is made only once the detail has loaded and shows it isn't favourited.
		waitFor(() -> "0".equals(detail.findViewById(R.id.tv_title).getTag()));
		click(detail, R.id.btn_fav);
		// The refusal is asserted at once, without waiting, and fav_vehicles stays empty.
		assertEquals("您是司机，不能关注货车", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored().getAsJsonObject("fav_vehicles").size());
	}

	/** Taps "发布" on the vehicle list and publishes a vehicle on the screen that it opens. */
	private static PublishVehicleActivity publish(FindVehicleList list, String title) throws Exception {
		// tv_title_left is the 发布 button; the publish screen is opened from the intent it started.
		click(list, R.id.tv_title_left);
		PublishVehicleActivity screen = open(PublishVehicleActivity.class, nextStarted(list));
		type(screen, R.id.et_value_1, title);
		type(screen, R.id.et_value_2_len, "9.6");
		type(screen, R.id.et_value_2_wid, "2.4");
		type(screen, R.id.et_value_2_het, "2.5");
		type(screen, R.id.et_value_7, "赵师傅");
		type(screen, R.id.et_value_8, "13300000006");
		type(screen, R.id.et_value_3, "18");
		// Both publishes take the first entry here, which the list later shows as 高栏车.
		click(screen, R.id.tv_value_4);
		pick(0);
		click(screen, R.id.tv_value_5);
		// Leaving the region dialog's default gives from_city 广东/广州 and an empty to_city, as
		// asserted below.
		confirmRegion();
		// After the photo is picked, image_3's tag holds the uploaded image's URL, which must
		// equal the stored one.
		pickPhoto(screen, R.id.image_3, false, screen.findViewById(R.id.image_3));
		click(screen, R.id.btn_publish);
		// The screen finishes only after the publish succeeds, so this waits for the request.
		waitFor(screen::isFinishing);
		return screen;
	}

	@Test
	public void publishedVehiclesShowInVehicleListOnly() throws Exception {
		int id = signup("13300000006", "secret1", 2);
		signedIn(id, 2, "13300000006");
		// Only the name is posted, and list rows are titled with it, not with the title typed on
		// the publish screen.
		call("account_id=" + id + "&m=member&a=postdriverinfo", "name", "赵师傅");
		MainActivity main = open(MainActivity.class);
		main.getTabHost().setCurrentTab(1);
		// Tab 1 of MainActivity hosts FindVehicleList; the cast throws if it doesn't.
		FindVehicleList vehicles = (FindVehicleList) main.getCurrentActivity();
		waitFor(() -> rows(vehicles).getCount() == 0);
		// The publish button is shown to this signed-in driver.
		assertEquals(View.VISIBLE, vehicles.findViewById(R.id.tv_title_left).getVisibility());
		assertEquals("发布", text(vehicles, R.id.tv_title_left));
		PublishVehicleActivity screen = publish(vehicles, "九米六");
		publish(vehicles, "四米二");

		// Entry 0 is the first publish, 九米六, whose screen was kept so its image tag can be
		// compared.
		JsonObject stored = stored().getAsJsonArray("vehicles").get(0).getAsJsonObject();
		assertEquals("广东/广州", stored.get("from_city").getAsString());
		assertEquals("", stored.get("to_city").getAsString());
		assertTrue(stored.get("image").getAsString().startsWith("http://sinacloud.net/kuaipipi/doc/"));
		assertEquals(screen.findViewById(R.id.image_3).getTag(), stored.get("image").getAsString());
		// Publishing vehicles adds no goods, which is the "only" in the test's name.
		assertEquals(0, stored().getAsJsonArray("goods").size());

		// The list is refreshed with a pull-down before its rows are counted.
		pullDown(vehicles);
		waitFor(() -> rows(vehicles).getCount() == 2);
		assertEquals("赵师傅", rowText(vehicles, 0, R.id.tv_title));
		assertEquals("高栏车", rowText(vehicles, 1, R.id.tv_vehicle_type));
	}
}
