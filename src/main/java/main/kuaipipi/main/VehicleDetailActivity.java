/*
 * Shows one vehicle listing, fetched by the "id" intent extra, and lets the viewer dial its
 * contact or toggle it as a favourite. setView binds the widgets and then calls loadVehicleDetail,
 * whose response handler fills the views through setViewData. Only after that response do the dial
 * and favourite buttons carry the mobile number and vehicle id in their tags. The favourite state
 * is kept as the string tag "0" or "1" on tv_title_goods: the server's has_faved field sets it,
 * fav sends it, and fav's response handler flips it.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiSetting;

public class VehicleDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected ImageView ibtn_back;
	protected TextView tv_title;
	protected Button btn_fav, btn_dial;
	protected ImageView image;
	protected TextView tv_title_goods, tv_date, tv_price, tv_from_city,
			tv_to_city, tv_weight, tv_capacity, tv_vehicle_type, tv_pub_date;
	protected TextView tv_contactor, tv_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vehicle_detail);
		setView();
	}

	protected void setView() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		image = (ImageView) findViewById(R.id.image);
		// The layout's tv_title view is bound to tv_title_goods, which shows the driver name and
		// also holds the favourite-state tag.
		tv_title_goods = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setVisibility(View.GONE);
		tv_from_city = (TextView) findViewById(R.id.tv_from_city);
		tv_to_city = (TextView) findViewById(R.id.tv_to_city);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_capacity = (TextView) findViewById(R.id.tv_capacity);
		tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
		tv_pub_date = (TextView) findViewById(R.id.tv_pub_date);
		tv_contactor = (TextView) findViewById(R.id.tv_contactor);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		btn_fav = (Button) findViewById(R.id.btn_fav);
		btn_fav.setOnClickListener(this);
		btn_dial = (Button) findViewById(R.id.btn_dial);
		btn_dial.setOnClickListener(this);
		// The request goes out only after every view is bound, because its handler writes straight
		// into them.
		loadVehicleDetail(getIntent().getStringExtra("id"));
	}

	protected void loadVehicleDetail(String id) {
		HttpResponseInterface handler = new HttpResponseInterface() {
			@Override
			public void handMsg(String val) {
				// The raw response string is parsed into a JsonObject and passed to setViewData.
				setViewData(new GsonParseUtil(val).getJsonObject());
			}
		};
		MyHandler.putTask(
				new Task(handler, HttpUrls.getVehicleDetail(id), getContext()));
	}

	protected void setViewData(JsonObject vehicle) {
		// A response without "id" leaves the views unfilled and both buttons untagged, so fav
		// returns early and nothing is sent.
		if (vehicle.has("id")) {
			tv_title_goods.setText(vehicle.get("driver").getAsString());
			tv_date.setText(vehicle.get("createtime").getAsString());
			tv_from_city.setText(vehicle.get("from_city").getAsString());
			tv_to_city.setText(vehicle.get("to_city").getAsString());
			tv_weight.setText("车辆载重：" + vehicle.get("weight").getAsString());
			// Each dimension is read as a double, so len 4.2, wid 2 and het 2.1 display as
			// "4.2X2.0X2.1(米)".
			tv_capacity.setText("车辆规格："
					+ vehicle.get("len").getAsDouble()
					+ "X"
					+ vehicle.get("wid").getAsDouble()
					+ "X"
					+ vehicle.get("het").getAsDouble()+"(米)");
			tv_vehicle_type.setText("货车类型："
					+ vehicle.get("vehicle_type_name").getAsString());
			tv_contactor.setText("司机："
					+ vehicle.get("driver").getAsString());
			tv_mobile.setText("联系电话："
					+ vehicle.get("mobile").getAsString());
			// call reads these tags at click time: the dial button holds the mobile number and the
			// favourite button the vehicle id.
			btn_dial.setTag(vehicle.get("mobile").getAsString());
			btn_fav.setTag(vehicle.get("id").getAsString());
			((KuaipipiApplication) getApplication()).displayImage(vehicle
					.get("image").getAsString(), image, 0, null);
			// has_faved is kept as a string because fav compares it with "0" and sends it back
			// unchanged.
			tv_title_goods.setTag(vehicle.get("has_faved").getAsString());
			// A value of 0 shows the unselected icon; any other value shows the selected one.
			if (vehicle.get("has_faved").getAsInt() == 0) {
				btn_fav.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.collection_nor, 0, 0);
			} else {
				btn_fav.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.collection_sel, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_dial:
			call(view);
			break;
		case R.id.btn_fav:
			fav(view);
			break;
		}
	}

	protected void call(View view) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_CALL);
		// The number is taken from the tag set in setViewData, and ACTION_CALL places the call
		// directly instead of opening the dialer.
		i.setData(Uri.parse("tel:" + view.getTag()));
		startActivity(i);
	}

	protected void fav(final View v) {
		// Account type 2 is a driver, and drivers may not favourite vehicles.
		if(KuaipipiSetting.getInstance().getAccountType()==KuaipipiSetting.ACCOUNT_TYPE_DRIVER){
			Toast.makeText(getContext(), "您是司机，不能关注货车", Toast.LENGTH_SHORT).show();
			return;
		}
		// Until setViewData has shown a vehicle there is no id to send.
		if (v.getTag() == null) {
			return;
		}
		HttpResponseInterface handler = new HttpResponseInterface() {

			@Override
			public void handMsg(String val) {
				HttpResponseResult result = new HttpResponseResult(val);
				if (result.isResultOk()) {
					// The tag is flipped only after the server reports success. "0" becomes "1"
					// with the selected icon, and any other value goes back to "0".
					if (tv_title_goods.getTag().equals("0")) {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.collection_sel, 0, 0);
						tv_title_goods.setTag("1");
					} else {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.collection_nor, 0, 0);
						tv_title_goods.setTag("0");
					}
				} else {
					Toast.makeText(getContext(), "处理收藏失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("vehicle_id", v.getTag().toString());
		params.put("consignor_id",
				"" + KuaipipiSetting.getInstance().getAccountId());
		// This is the state before the tap, since the flip happens later in the response handler.
		params.put("has_faved", "" + tv_title_goods.getTag());
		Task task = new Task(handler, HttpUrls.favVehicle(), params,
				7,
				KuaipipiDialog.getInstance().getDialog(getContext()));
		MyHandler.putTask(task);
	}
}
