/*
 * Shows one goods entry, lets the user dial its contact and toggles it as a favourite. The entry's
 * id arrives as the "id" intent extra. setView binds the views and requests the detail at once.
 * setViewData fills the views only when the parsed response contains "id". View tags carry state
 * between calls: btn_dial holds the phone number, btn_fav the goods id, and tv_title_goods the
 * favourite flag. fav sends these values, and on success it flips both the button icon and the
 * flag tag.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{

	protected ImageView ibtn_back;
	protected TextView tv_title;
	protected Button btn_fav, btn_dial;
	protected TextView tv_title_goods, tv_date, tv_price, tv_from_city, tv_to_city, tv_weight, 
						tv_pub_date, tv_contactor, tv_mobile;
	protected ImageView image;
	protected TextView tv_capacity,tv_vehicle_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_detail);
		setView();
	}
	
	protected void setView(){
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		
		image = (ImageView) findViewById(R.id.image);
		tv_title_goods = (TextView) findViewById(R.id.tv_title_goods);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_price = (TextView) findViewById(R.id.tv_price);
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
		
		
		
		// HomepageActivity's marker click supplies this extra under the same "id" key.
		String id = getIntent().getStringExtra("id");
		loadGoodsDetail(id);
	}
	
	protected void loadGoodsDetail(String id){
		MyHandler.putTask(new Task(new HttpResponseInterface(){

			@Override
			public void handMsg(String val) {
				JsonObject goods = new GsonParseUtil(val).getJsonObject();
				setViewData(goods);
			}
			
		},HttpUrls.getGoodsDetail(id), getContext()));
	}
	
	/**
	 * The "id" check lets an error response leave the views blank. Once it passes, every other key
	 * is read without a check, so each one must be present.
	 */
	protected void setViewData(JsonObject goods){
		if(goods.has("id")){
			tv_title_goods.setText(goods.get("title").getAsString());
			tv_date.setText(goods.get("createtime").getAsString());
			tv_price.setText(Html.fromHtml("预估运价：<font color='red'>￥"+goods.get("price").getAsString()+" </font>"));
			tv_from_city.setText(goods.get("from_city").getAsString());
			tv_to_city.setText(goods.get("to_city").getAsString());
			tv_weight.setText("货物重量："+goods.get("weight").getAsString());
			// The dimensions are read as doubles, so a width of 2 shows as 2.0, giving text such
			// as 4.2X2.0X1.8(米).
			tv_capacity.setText("货物规格："+goods.get("len").getAsDouble()+"X"+goods.get("wid").getAsDouble()+"X"+goods.get("het").getAsDouble()+"(米)");
			tv_vehicle_type.setText("货车类型："+goods.get("vehicle_type_name").getAsString());
			tv_contactor.setText("发货方："+goods.get("contactor").getAsString());
			tv_mobile.setText("联系电话："+goods.get("mobile").getAsString());
			// call reads this tag back to build the tel: URI.
			btn_dial.setTag(goods.get("mobile").getAsString());
			// fav treats a null tag on this button as "no detail loaded yet".
			btn_fav.setTag(goods.get("id").getAsString());
			// the title view's tag holds the current favourite state
			tv_title_goods.setTag(goods.get("has_faved").getAsString());
			
			tv_pub_date.setText(goods.get("pub_date").getAsString());
			
			((KuaipipiApplication)getApplication()).displayImage(goods.get("image").getAsString(), image, 0.0F, null);
			// has_faved is read here as an int and above as a string, so the server value must
			// work as both. 0 selects the unselected icon; any other number selects the selected
			// one.
			if(goods.get("has_faved").getAsInt()==0){
				btn_fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collection_nor, 0, 0);
			}else{
				btn_fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collection_sel, 0, 0);
			}
		}
	}
	
	
	/**
	 * Builds a URI from the view's tag, so a tag of 12345 gives tel:12345. ACTION_CALL dials
	 * directly and requires Android's CALL_PHONE permission.
	 */
	protected void call(View view){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + view.getTag()));
		startActivity(intent);
	}
	
	/**
	 * Consignor accounts get a toast and no request is sent.
	 */
	protected void fav(final View v){
		if(KuaipipiSetting.getInstance().getAccountType()==KuaipipiSetting.ACCOUNT_TYPE_CONSIGNOR){
			Toast.makeText(getContext(), "您是货主，不能关注货物", Toast.LENGTH_SHORT).show();
			return;
		}
		// Until setViewData has shown the goods there is no id to send.
		if(v.getTag()==null){
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", v.getTag().toString());
		params.put("driver_id", KuaipipiSetting.getInstance().getAccountId()+"");
		// Appending "" turns the title tag into text. After a successful load it is the server's
		// has_faved value; before any load it becomes "null".
		params.put("has_faved", tv_title_goods.getTag()+"");
		MyHandler.putTask(new Task(new HttpResponseInterface(){

			@Override
			public void handMsg(String val) {
				HttpResponseResult result = new HttpResponseResult(val);
				if(result.isResultOk()){
					// On success the flag flips: "0" becomes "1" with the selected icon, and any
					// other value becomes "0" with the unselected icon. On failure the icon and
					// the tag stay unchanged.
					if(tv_title_goods.getTag().equals("0")){
						((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collection_sel, 0, 0);
						tv_title_goods.setTag("1");
					}else{
						((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collection_nor, 0, 0);
						tv_title_goods.setTag("0");
					}
				}else{
					Toast.makeText(getContext(), "处理收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		},HttpUrls.favGoods(),params,7,KuaipipiDialog.getInstance().getDialog(getContext())));
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// btn_left and ibtn_back both close the screen; btn_right has no action.
		if(viewId == R.id.btn_left){
			finish();
		}else if(viewId == R.id.btn_right){
	
		}else if(viewId == R.id.btn_dial){
			call(v);
		}else if(viewId == R.id.ibtn_back){
			finish();
		}else if(viewId == R.id.btn_fav){
			fav(v);
		}
	}

}
