/*
 * Tests the goods screens against the local server: the list and its pull-down refresh, the
 * filter, the detail screen, favourites and publishing. goods posts records as account 99, so they
 * belong to no account that a test signs in. rows reaches the screen's own adapter beneath the
 * list's header wrapper, and rowText builds a fresh row from that adapter to read. Vehicle types
 * are sent as the picked list position plus one, and the names shown for types 1, 3 and 4 are
 * checked along the way.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shhzwl.main.R;

import java.util.Calendar;

import main.kuaipipi.main.FavGoodsActivity;
import main.kuaipipi.main.FilterGoodsActivity;
import main.kuaipipi.main.FindGoodsActivity;
import main.kuaipipi.main.GoodsDetailActivity;
import main.kuaipipi.main.PublishGoodsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsTest extends AppTestBase {

	/** Stores goods as another consignor's app would. */
	protected void goods(String title, String weight, String type, String pubDate) throws Exception {
		// All records share len 4, wid 2, het 1.5 and the same route, contact and price; only
		// title, weight, type and pub_date vary. An empty pub_date gives a goods record with no
		// date.
		call("account_id=99&m=goods&a=postgoodsinfo", "title", title, "weight", weight, "len", "4", "wid", "2", "het",
				"1.5", "vehicle_type", type, "from_city", "广东/广州", "to_city", "湖南/长沙", "contactor", "张三",
				"mobile", "13100000000", "price", "120", "pub_date", pubDate, "image", "", "lat", "23.1", "lng", "113.2");
	}

	static Adapter rows(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		// The pull-to-refresh list adds a header, so its adapter is a HeaderViewListAdapter that
		// wraps the one the screen set.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String rowText(Activity screen, int row, int id) {
		// getView is called with no recycled view and no parent, so every call inflates and binds
		// a new row for that position.
		View view = rows(screen).getView(row, null, null);
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** A pull down on the list: the library hands it to the screen's refresh listener. */
	@SuppressWarnings("unchecked")
	static void pullDown(Activity screen) throws Exception {
		PullToRefreshListView view = screen.findViewById(R.id.listview);
		// The library keeps the listener in a private field; calling onPullDownToRefresh on it
		// starts the refresh without a drag gesture.
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view)).onPullDownToRefresh(view);
	}

	/** Taps a row as the user would: the list's header takes position 0. */
	static void tapRow(Activity screen, int row) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		// Data row 1 is clicked as list position 2. No view is passed, so the screen's listener
		// works from the position alone.
		list.performItemClick(null, row + 1, row + 1);
	}

	@Test
	public void goodsListRefreshesOpensDetailFilterAndPublish() throws Exception {
		goods("钢材", "30", "1", "2026年01月05日 08:00");
		FindGoodsActivity screen = open(FindGoodsActivity.class);
		// The screen loads when it opens, so the one stored record appears without a refresh.
		waitFor(() -> rows(screen).getCount() == 1);
		assertEquals("钢材", rowText(screen, 0, R.id.tv_title));
		assertEquals("广东/广州-湖南/长沙", rowText(screen, 0, R.id.tv_route));
		assertEquals("高栏车", rowText(screen, 0, R.id.tv_vehicle_type));
		assertEquals("4.0X2.0X1.5", rowText(screen, 0, R.id.tv_capacity));

		goods("水果", "5", "4", "2026年03月01日 08:00");
		// Pulling down reloads the list, and the record posted second becomes the first row.
		pullDown(screen);
		waitFor(() -> rows(screen).getCount() == 2);
		assertEquals("水果", rowText(screen, 0, R.id.tv_title));

		tapRow(screen, 1);
		Intent detail = nextStarted(screen);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the record posted first, which the server numbered 1; its id reaches the detail
		// screen as a string extra.
		assertEquals("1", detail.getStringExtra("id"));

		click(screen, R.id.tv_title_left);
		assertEquals(PublishGoodsActivity.class.getName(), nextStartedName(screen));

		click(screen, R.id.tv_title_right);
		Intent filterRequest = nextStarted(screen);
		// The filter screen is opened with the same intent the list started, and its result is
		// handed back by hand, as the system would do on finishing.
		FilterGoodsActivity filter = open(FilterGoodsActivity.class, filterRequest);
		type(filter, R.id.et_weight_1, "10");
		type(filter, R.id.et_weight_2, "40");
		// A weight range from 10 to 40 keeps only the record of weight 30 and drops the one of
		// weight 5.
		click(filter, R.id.tv_filter);
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		shadowOf(screen).receiveResult(filterRequest, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		waitFor(() -> rows(screen).getCount() == 1);
		assertEquals("钢材", rowText(screen, 0, R.id.tv_title));
	}

	@Test
	public void filterSendsOnlyWholeRangesAndOneBasedType() throws Exception {
		goods("钢材", "30", "1", "2026年01月05日 08:00");
		goods("水果", "5", "4", "2026年03月01日 08:00");
		goods("无日期", "5", "4", "");
		FilterGoodsActivity filter = open(FilterGoodsActivity.class);
		// Only the lower weight and the upper capacity are filled, so neither range is complete,
		// and the result must carry no weight or capacity extras.
		type(filter, R.id.et_weight_1, "10");
		type(filter, R.id.et_capacity_2, "100");
		click(filter, R.id.tv_vehicle_type);
		// Picking position 3 sends vehicle type "4".
		assertEquals("冷藏车", pick(3));
		click(filter, R.id.tv_begin_date);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2026, Calendar.FEBRUARY, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the date part is checked; the text goes on after a space.
		assertTrue(text(filter, R.id.tv_begin_date).startsWith("2026年02月01日 "));
		click(filter, R.id.tv_end_date);
		picker = ShadowAlertDialog.getLatestAlertDialog();
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2026, Calendar.MARCH, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(filter, R.id.tv_filter);
		Intent result = shadowOf(filter).getResultIntent();
		assertTrue(!result.hasExtra("weight_1") && !result.hasExtra("weight_2"));
		assertTrue(!result.hasExtra("capacity_1") && !result.hasExtra("capacity_2"));
		assertEquals("4", result.getStringExtra("vehicle_type"));

		FindGoodsActivity screen = open(FindGoodsActivity.class);
		// Unfiltered, all three records show.
		waitFor(() -> rows(screen).getCount() == 3);
		click(screen, R.id.tv_title_right);
		Intent filterRequest = nextStarted(screen);
		shadowOf(screen).receiveResult(filterRequest, Activity.RESULT_OK, result);
		// Only the second record passes: the first has type 1, and the third has type 4 but no
		// pub_date that could fall within the picked days.
		waitFor(() -> rows(screen).getCount() == 1);
		assertEquals("水果", rowText(screen, 0, R.id.tv_title));
	}

	@Test
	public void detailDialsAndDriverTogglesFavourite() throws Exception {
		goods("钢材", "30", "1", "2026年01月05日 08:00");
		int id = signup("13400000001", "secret1", 2);
		signedIn(id, 2, "13400000001");
		// Tapping favourite on an id that no record has leaves the favourites list below with only
		// record 1.
		click(open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "id", "9")), R.id.btn_fav);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "id", "1"));
		waitFor(() -> "钢材".equals(text(detail, R.id.tv_title_goods)));
		// The dimensions use the same double formatting as the list rows, and the price text ends
		// in a space.
		assertEquals("预估运价：￥120 ", text(detail, R.id.tv_price));
		assertEquals("货物重量：30", text(detail, R.id.tv_weight));
		assertEquals("货物规格：4.0X2.0X1.5(米)", text(detail, R.id.tv_capacity));
		assertEquals("货车类型：高栏车", text(detail, R.id.tv_vehicle_type));
		assertEquals("联系电话：13100000000", text(detail, R.id.tv_mobile));

		click(detail, R.id.btn_dial);
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13100000000", dial.getDataString());

		click(detail, R.id.btn_fav);
		// The title view's tag holds the favourite state, and the button's top drawable switches
		// to the selected icon once the tag reads "1".
		waitFor(() -> "1".equals(detail.findViewById(R.id.tv_title_goods).getTag()));
		assertEquals(R.drawable.collection_sel, shadowOf(((android.widget.Button) detail.findViewById(R.id.btn_fav))
				.getCompoundDrawables()[1]).getCreatedFromResId());
		FavGoodsActivity favs = open(FavGoodsActivity.class);
		waitFor(() -> rows(favs).getCount() == 1);
		assertEquals("钢材", rowText(favs, 0, R.id.tv_title));
		tapRow(favs, 0);
		assertEquals("1", nextStarted(favs).getStringExtra("id"));

		// A second tap on the same screen removes the favourite again; the account's fav_goods
		// array stays present but empty.
		click(detail, R.id.btn_fav);
		waitFor(() -> "0".equals(detail.findViewById(R.id.tv_title_goods).getTag()));
		assertEquals(0, stored().getAsJsonObject("fav_goods").getAsJsonArray("" + id).size());
	}

	@Test
	public void consignorMayNotFavouriteGoods() throws Exception {
		goods("钢材", "30", "1", "");
		// No account is signed in here, so the screen goes by the fresh settings' account type,
		// refuses the favourite with a toast and leaves the tag at "0".
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "id", "1"));
		waitFor(() -> "钢材".equals(text(detail, R.id.tv_title_goods)));
		click(detail, R.id.btn_fav);
		assertEquals("您是货主，不能关注货物", ShadowToast.getTextOfLatestToast());
		assertEquals("0", detail.findViewById(R.id.tv_title_goods).getTag());
	}

	@Test
	public void publishedGoodsShowsInList() throws Exception {
		int id = signup("13400000002", "secret1", 1);
		signedIn(id, 1, "13400000002");
		PublishGoodsActivity screen = open(PublishGoodsActivity.class);
		// Each tap of publish shows a toast for the first missing field, in this order: name,
		// dimensions, contact and phone; weight and price are filled together with the phone.
		click(screen, R.id.btn_publish);
		assertEquals("请填写名称", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_value_1, "家具");
		click(screen, R.id.btn_publish);
		assertEquals("请填写货物长宽高", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_value_2_len, "3");
		type(screen, R.id.et_value_2_wid, "2");
		type(screen, R.id.et_value_2_het, "2");
		click(screen, R.id.btn_publish);
		assertEquals("请填写货物联系人", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_value_7, "李老板");
		click(screen, R.id.btn_publish);
		assertEquals("请填写联系人手机号", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_value_8, "13400000002");
		type(screen, R.id.et_value_3, "2.5");
		type(screen, R.id.et_price, "300");
		click(screen, R.id.tv_value_4);
		// Picking position 2 is stored as vehicle type "3".
		assertEquals("厢货车", pick(2));
		click(screen, R.id.tv_value_5);
		// Both regions are confirmed at the dialog's preset pair, which the stored from_city
		// reflects.
		confirmRegion();
		click(screen, R.id.tv_value_6);
		confirmRegion();
		click(screen, R.id.tv_pub_date);
		// Confirming the date dialog unchanged gives the current date and time in the screen's
		// year, month, day, hour and minute pattern.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String pubDate = text(screen, R.id.tv_pub_date);
		assertTrue(pubDate.matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
		// The upload's answer becomes the tag of the image view, and that tag is what is stored as
		// the goods image.
		pickPhoto(screen, R.id.image_3, false, screen.findViewById(R.id.image_3));
		click(screen, R.id.btn_publish);
		waitFor(screen::isFinishing);
		assertEquals("货物发布成功！", ShadowToast.getTextOfLatestToast());

		JsonObject stored = stored().getAsJsonArray("goods").get(0).getAsJsonObject();
		assertEquals("广东/广州", stored.get("from_city").getAsString());
		assertEquals("3", stored.get("vehicle_type").getAsString());
		assertEquals(pubDate, stored.get("pub_date").getAsString());
		assertEquals(screen.findViewById(R.id.image_3).getTag(), stored.get("image").getAsString());

		FindGoodsActivity list = open(FindGoodsActivity.class);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("家具", rowText(list, 0, R.id.tv_title));
		assertEquals("厢货车", rowText(list, 0, R.id.tv_vehicle_type));
	}
}
