/*
 * Collects a vehicle listing through the same form, photo upload, dialogs and location flow as the
 * goods screen, and posts it to the vehicle endpoint. onCreate builds the views, creates the
 * upload handler and starts location tracking. onClick routes taps to the region and vehicle-type
 * dialogs, the photo picker, submit or closing the screen. Unlike the goods screen, no price or
 * publish date is sent. Each city view also shows only the city and keeps the province in its tag,
 * so submit has to rebuild the full place name from both.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.shhzwl.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.PhotoUploadHandler;
import main.kuaipipi.wheeldialog.ChangeAddressDialog;

public class PublishVehicleActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageButton ibtn_back;
	private Button btn_publish;
	private EditText et_value_1, et_value_2_het, et_value_2_wid, et_value_2_len, et_contactor, et_mobile, et_weight;

	private Context context;
	private KuaipipiApplication application;
	/**
	 * A new region dialog replaces this one on every open, so only the latest instance is kept.
	 */
	private ChangeAddressDialog mToChangeAddressDialog;
	private ChangeAddressDialog mChangeAddressDialog;
	private PhotoUploadHandler photoUploadHandler;
	private ImageView image;
	private TextView tv_vehicle_type, tv_from_city, tv_to_city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		application = (KuaipipiApplication)this.getApplication();
		
		setContentView(R.layout.layout_publish_goods);
		
		initView();
		
		// The callback field is initialised at construction, so it is ready here. Image taps and
		// onActivityResult rely on this handler being created in onCreate.
		photoUploadHandler = new PhotoUploadHandler(context, photoUploadCallback, false);
		
		// Tracking starts at creation so that submit can later read the application's latitude and
		// longitude.
		application.startLocation();
	}
	protected void initView() {
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("发布货物");
		ibtn_back = (ImageButton)this.findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		
		btn_publish = (Button)this.findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		
		et_value_1 = (EditText)this.findViewById(R.id.et_value_1);
		et_value_2_het = (EditText)this.findViewById(R.id.et_value_2_het);
		et_value_2_len = (EditText)this.findViewById(R.id.et_value_2_len);
		et_value_2_wid = (EditText)this.findViewById(R.id.et_value_2_wid);
		et_contactor = (EditText)this.findViewById(R.id.et_value_7);
		et_mobile = (EditText)this.findViewById(R.id.et_value_8);
		et_weight = (EditText)this.findViewById(R.id.et_value_3);
		image = (ImageView)this.findViewById(R.id.image_3);image.setOnClickListener(this);
		
		tv_vehicle_type = (TextView)this.findViewById(R.id.tv_value_4);
		tv_vehicle_type.setOnClickListener(this);
		
		tv_from_city = (TextView)this.findViewById(R.id.tv_value_5);
		tv_from_city.setOnClickListener(this);
		
		tv_to_city = (TextView)this.findViewById(R.id.tv_value_6);
		tv_to_city.setOnClickListener(this);
	}
	
	protected void showVehicleType() {
		final List<String> vehicles = new ArrayList<String>();
		vehicles.add("高栏车");
		vehicles.add("平板车");
		vehicles.add("厢货车");
		vehicles.add("冷藏车");
		vehicles.add("自卸车");
		vehicles.add("飞翼车");
		vehicles.add("罐车");
		vehicles.add("新能源车");
		vehicles.add("爬笼车");

		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, vehicles,"选择装车类型" , new KuaipipiDialog.MyDialogCallback(){
			@Override
			public void onItemClick(int position, Object object) {
				// The tag stores the 1-based index sent as vehicle_type, while the text shows the
				// name. For example, 罐车 at position 6 stores 7.
				tv_vehicle_type.setTag(position + 1);
				tv_vehicle_type.setText(vehicles.get(position));
			}
		}, null);
	}
	
	/**
	 * The required fields are checked in order: title, all three dimensions, contact, then mobile.
	 * Only the first gap is reported and nothing is sent. Weight, cities, photo and vehicle type
	 * may be left empty.
	 */
	protected void submit() {
		if(et_value_1.length() == 0) {
			Toast.makeText(context, "请填写名称", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(et_value_2_wid.length() == 0 || et_value_2_len.length() == 0 || et_value_2_het.length() == 0) {
			Toast.makeText(context, "请填写货物长宽高", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(et_contactor.length() == 0) {
			Toast.makeText(context, "请填写货物联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(et_mobile.length() == 0) {
			Toast.makeText(context, "请填写联系人手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		HashMap<String, String> vehicle = new HashMap<String, String>();
		vehicle.put("title", et_value_1.getText().toString());
		// The image tag exists only after a successful upload; without one an empty string is
		// sent.
		vehicle.put("image", image.getTag() == null ? "" : image.getTag().toString());
		vehicle.put("len", et_value_2_len.getText().toString());
		vehicle.put("wid", et_value_2_wid.getText().toString());
		vehicle.put("het", et_value_2_het.getText().toString());
		vehicle.put("weight", et_weight.getText().toString());
		
		vehicle.put("vehicle_type", tv_vehicle_type.getTag() == null ? "" : tv_vehicle_type.getTag().toString());
		// The tags hold the province and the texts the city. Picking 广东/广州 therefore sends
		// "广东/广州", and before any pick an empty string is sent.
		vehicle.put("from_city", tv_from_city.getTag() == null ? "" : tv_from_city.getTag() + "/" + tv_from_city.getText());
		vehicle.put("to_city", tv_to_city.getTag() == null ? "" : tv_to_city.getTag() + "/" + tv_to_city.getText());
		
		vehicle.put("contactor", et_contactor.getText().toString());
		vehicle.put("mobile", et_mobile.getText().toString());
		// The coordinates are sent as the string form of whatever the application currently holds.
		vehicle.put("lat", "" + application.getLat());
		vehicle.put("lng", "" + application.getLng());
		
		// On an OK reply the activity finishes; otherwise the server message is toasted and the
		// form stays as entered.
		Task task = new Task(new HttpResponseInterface(){
			@Override
			public void handMsg(String val) {
				HttpResponseResult result = new HttpResponseResult(val);
				if (result.isResultOk()) {
					Toast.makeText(getContext(), "货物发布成功！", Toast.LENGTH_SHORT).show();
					PublishVehicleActivity.this.finish();
				}
				else {
					Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, HttpUrls.postVehicleInfo(), vehicle, 7, KuaipipiDialog.getInstance().getDialog(getContext()));
		// Submitting only queues the task; the reply is handled later in handMsg.
		MyHandler.putTask(task);
	}
	
	protected void showToRegionDialog() {
		mToChangeAddressDialog = new ChangeAddressDialog(context);
		mToChangeAddressDialog.show();
		// The dialog opens preset to 广东/广州. Unlike the goods screen, the text gets only the city
		// and the tag the province, which is the split that submit depends on.
		mToChangeAddressDialog.setAddress("广东", "广州");
		mToChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
			@Override
			public void onClick(String province, String city){
				tv_to_city.setText(city);
				tv_to_city.setTag(province);
			}
		});
	}
	
	protected void showFromRegionDialog() {
		mChangeAddressDialog = new ChangeAddressDialog(context);
		mChangeAddressDialog.show();
		mChangeAddressDialog.setAddress("广东", "广州");
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
			@Override
			public void onClick(String province, String city){
				// Both parts must be written together: submit only sends a city when the tag is
				// set, and it joins the tag with the text.
				tv_from_city.setText(city);
				tv_from_city.setTag(province);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_publish:
			submit();
			break;
		case R.id.image_3: 
			photoUploadHandler.startUpload();
			break;
		case R.id.tv_value_5: 
			this.showFromRegionDialog();
			break;
		case R.id.tv_value_6: 
			this.showToRegionDialog();
			break;
		case R.id.tv_value_4:
			this.showVehicleType();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the upload handler first, which reports a finished upload through
		// photoUploadCallback.
		photoUploadHandler.PhotoOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	PhotoUploadHandler.PhotoUploadCallback photoUploadCallback = new PhotoUploadHandler.PhotoUploadCallback(){
		@Override
		public void onPhotoComplete(int status, String rs) {
			// Only status 200 updates the image. The JSON "key" is turned into a file URL,
			// displayed, and stored as the tag that submit sends. Any other status keeps the
			// earlier photo.
			if(status == 200) {
				String key = new GsonParseUtil(rs).getJsonObject().get("key").getAsString();
				String url = HttpUrls.getSaeFile(key);
				ImageLoader.getInstance().displayImage(url, image);
				image.setTag(url);
			}
		}
	};

}
