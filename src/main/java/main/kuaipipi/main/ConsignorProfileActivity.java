/*
 * Screen where a consignor completes a profile: name, gender, mobile, city and a cropped portrait
 * photo, sent together with the device's latest coordinates. Location tracking starts in onCreate,
 * and its listener keeps lat and lng current. The portrait goes through PhotoUploadHandler, whose
 * callback turns the returned key into a file URL kept as the image's tag. submitConsignorProfile
 * reads those tags and fields, and on success marks the account as passed and moves to
 * MainActivity.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import main.kuaipipi.util.PhotoUploadHandler;
import main.kuaipipi.wheeldialog.ChangeAddressDialog;

public class ConsignorProfileActivity extends BaseActivity implements
		View.OnClickListener {

	protected Context context;
	protected TextView tv_submit;
	protected EditText et_mobile;
	protected EditText et_name;
	protected RadioButton rbtn_1;
	protected RadioButton rbtn_2;
	protected ImageView image;
	protected TextView tv_title;

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final String IMAGE_FILE_NAME = "wlzx.jpg";
	private PhotoUploadHandler photoUploadHandler;
	private String current_image = "";
	private ChangeAddressDialog mChangeAddressDialog;
	protected TextView tv_city;
	private KuaipipiApplication application;
	/**
	 * Both stay 0.0 until the first location fix arrives, and are sent as 0.0 if the user submits
	 * before that.
	 */
	private double lng = 0.0;
	private double lat = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// The listener ignores null results, so a failed fix leaves the previous coordinates in
		// place.
		application = (KuaipipiApplication) getApplication();
		application.startLocation(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (aMapLocation != null) {
					lat = aMapLocation.getLatitude();
					lng = aMapLocation.getLongitude();
				}
			}
		});

		setContentView(R.layout.layout_consignor_profile);
		initView();

		// photoUploadCallback is a field initializer, so it is already set when this runs; the
		// handler must exist before any tap on the image.
		photoUploadHandler = new PhotoUploadHandler(context,
				photoUploadCallback, false);

	}

	protected void initView() {
		image = (ImageView) findViewById(R.id.image);
		tv_title = (TextView) findViewById(R.id.tv_title);

		image.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		rbtn_1 = (RadioButton) findViewById(R.id.rbtn_1);
		rbtn_2 = (RadioButton) findViewById(R.id.rbtn_2);

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		// Prefills the mobile the caller passed under the 'mobile' extra.
		et_mobile.setText(getIntent().getStringExtra("mobile"));
		tv_submit.setOnClickListener(this);

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);

		tv_title.setText("货主资料完善");

	}

	protected void submitConsignorProfile() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account_id", "" + KuaipipiSetting.getInstance().getAccountId());
		params.put("name", et_name.getText().toString());
		// Gender is 1 when rbtn_1 is checked and 2 otherwise, including when neither button is
		// checked.
		params.put("gender", rbtn_1.isChecked()?"1":"2");
		params.put("mobile", et_mobile.getText().toString());
		// An empty string is sent when no portrait has been uploaded; no field is validated before
		// sending.
		params.put("portrait", image.getTag() == null ? "" : image.getTag().toString());

		params.put("lat", lat + "");
		params.put("lng", lng + "");
		// pvc carries the province held in the city view's tag, and city carries its text;
		// showRegionDialog sets both.
		params.put("pvc", tv_city.getTag() == null ? "" : tv_city.getTag().toString());
		params.put("city", "" + tv_city.getText().toString());


		MyHandler.putTask(new Task(new HttpResponseInterface() {
			@Override
			public void handMsg(String val) {
				HttpResponseResult result = new HttpResponseResult(val);
				if (result.isResultOk()) {
					// 'passed' is stored as "1" before MainActivity starts, and finish() removes
					// this screen from the back stack.
					KuaipipiSetting.getInstance().setValue("passed", "1");
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getContext(), "上传货主资料失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, HttpUrls.postConsignorInfo(), params, 7,
				KuaipipiDialog.getInstance().getDialog(context)));
	}

	/*********************************************************************
	 * 
	 * OnPause && OnResume
	 * 
	 ********************************************************************/

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*********************************************************************
	 * 
	 * 点击事件
	 * 
	 ********************************************************************/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_submit) {
			submitConsignorProfile();
		} else if (id == R.id.image) {
			photoUploadHandler.setNeedCut(true);
			// current_image is set before the upload starts so the callback knows which view
			// receives the URL.
			current_image = "portrait";
			photoUploadHandler.startUpload();
		} else if (id == R.id.tv_city) {
			showRegionDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result to the upload handler first, since the photo picking it starts
		// reports back through this method.
		photoUploadHandler.PhotoOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*********************************************************************
	 * 
	 * 业务流程
	 * 
	 ********************************************************************/
	// 图片上传回调
	PhotoUploadHandler.PhotoUploadCallback photoUploadCallback = new PhotoUploadHandler.PhotoUploadCallback() {

		@Override
		public void onPhotoComplete(int status, String rs) {
			if (status == 200) {
				// Only status 200 is handled; the JSON 'key' field is turned into a file URL, so a
				// key 'p.jpg' becomes the file base plus 'p.jpg'.
				String url = HttpUrls.getSaeFile(new GsonParseUtil(rs).getJsonObject().get("key").getAsString());

				if (current_image.equals("portrait")) {
					image.setTag(url);
					ImageLoader.getInstance().displayImage(url, image);
				}
			}
		}

	};

	protected void showRegionDialog() {
		mChangeAddressDialog = new ChangeAddressDialog(context);
		mChangeAddressDialog.show();
		// Preselects the province and city after the dialog is shown; the listener then puts the
		// chosen city in tv_city's text and the province in its tag.
		mChangeAddressDialog.setAddress("广东", "广州");
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

			@Override
			public void onClick(String province, String city) {
				tv_city.setText(city);
				tv_city.setTag(province);
			}
		});
	}

}
