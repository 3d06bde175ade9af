/*
 * Collects a driver's profile on a form, checks that the required fields are filled, packs them
 * into a JSON string and opens VerifyCetificationActivity with it, also saving the string in
 * KuaipipiSetting. Each picker writes its label into a TextView's text and its chosen value into
 * the view's tag. next() uses a non-null tag as the sign that a choice was made, and sends some
 * tags rather than their text. Tapping the image starts PhotoUploadHandler, which gets its results
 * through onActivityResult and reports back in onPhotoComplete, where the uploaded URL is stored
 * as the image's tag. When launched with an "info" extra, initProfileData fills the form before
 * any input.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.shhzwl.main.R;

import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.ImageUtils;
import main.kuaipipi.util.KuaipipiConstants;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.PhotoUploadHandler;
import main.kuaipipi.wheeldialog.ChangeAddressDialog;

/**
 * 该界面职责：收集司机基本信息
 * 只是做收集用户信息，传给下一个界面
 * 
 */
public class DriverInfoActivity extends BaseActivity implements
		View.OnClickListener {

	protected EditText et_name, et_chepai, et_jialing, et_sfz, et_hobby;
	protected ImageButton ibtn_back;
	protected TextView tv_title;
	/**
	 * Set to this in onCreate and passed to the list and region dialogs.
	 */
	protected Context context;
	protected Button btn_submit;
	protected RadioButton rbtn_1, rbtn_2;
	protected TextView tv_wheel_type, tv_education, tv_political, tv_city,
			tv_type;
	protected ImageView image;

	// image
	private PhotoUploadHandler photoUploadHandler;

	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final String IMAGE_FILE_NAME = "quanjiakang.jpg";

	private ChangeAddressDialog mChangeAddressDialog;
	
	/**
	 * Key in KuaipipiSetting under which initProfileData stores the local path of the saved avatar
	 * bitmap.
	 */
	public static final String avatar_path = "yigong_avatar"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_zhuanche_info);
		initView();
		
		// Created after initView, because the callback writes into image, which must already be
		// bound.
		photoUploadHandler = new PhotoUploadHandler(getContext(), new PhotoUploadHandler.PhotoUploadCallback() {
			
			@Override
			public void onPhotoComplete(int code, String uriAddress) {
				// On code 200, uriAddress holds a JSON reply whose "key" HttpUrls.getSaeFile turns
				// into a URL. Storing that URL as the image tag is what lets next() pass its photo
				// check and send it as "photo". On any other code the tag keeps its previous
				// value.
				if (code == 200) {
					uriAddress = HttpUrls.getSaeFile(new GsonParseUtil(uriAddress).getJsonObject().get("key").getAsString());
					((KuaipipiApplication) getApplication())
					.displayImage(uriAddress,
							image, 360.0F, null);
					image.setTag(uriAddress);
				} else {
					Toast.makeText(getContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, true);
	}

	protected void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_chepai = (EditText) findViewById(R.id.et_chepai);
		tv_wheel_type = (TextView) findViewById(R.id.tv_wheel_type);
		tv_wheel_type.setOnClickListener(this);
		et_jialing = (EditText) findViewById(R.id.et_jialing);
		et_sfz = (EditText) findViewById(R.id.et_sfz);

		tv_education = (TextView) findViewById(R.id.tv_education);
		tv_education.setOnClickListener(this);
		tv_political = (TextView) findViewById(R.id.tv_political);
		tv_political.setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);
		
		et_hobby = (EditText) findViewById(R.id.et_hobby);

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		image = (ImageView) findViewById(R.id.image);
		tv_title = (TextView) findViewById(R.id.tv_title);
		image.setOnClickListener(this);
		rbtn_1 = (RadioButton) findViewById(R.id.rbtn_1);
		rbtn_2 = (RadioButton) findViewById(R.id.rbtn_2);
		ibtn_back.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		tv_title.setText("身份认证");
		
		if(getIntent().hasExtra("info")){
			initProfileData(getIntent().getStringExtra("info"));
		}
	}
	
	protected void showPolitical(){
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getPoliticalList(), 
				"请选择政治面貌",
				new KuaipipiDialog.MyDialogCallback() {
					
					@Override
					public void onItemClick(int id, Object ref) {
						// The tag holds the 1-based position, so picking the first entry (id 0)
						// stores 1. For political and education only the text is sent later, not
						// this tag.
						tv_political.setTag(id + 1);
						tv_political.setText(KuaipipiConstants.getPoliticalList().get(id));
					}
				}, null);
	}
	
	protected void showEducationOptions(){
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getEducationList(), 
				"请选择学历",
				new KuaipipiDialog.MyDialogCallback() {
					
					@Override
					public void onItemClick(int id, Object ref) {
						tv_education.setTag(id + 1);
						tv_education.setText(KuaipipiConstants.getEducationList().get(id));
					}
				}, null);
	}
	
	protected void showWheelType(){
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getWheelTypeList(), 
				"请选择车型",
				new KuaipipiDialog.MyDialogCallback() {
					
					@Override
					public void onItemClick(int id, Object ref) {
						// next() requires this tag and sends it as wheel_type, so the server gets
						// the 1-based index and not the label.
						tv_wheel_type.setTag(id + 1);
						tv_wheel_type.setText(KuaipipiConstants.getWheelTypeList().get(id));
					}
				}, null);
	}
	
	protected void showServiceType(){
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, 
				KuaipipiConstants.getServiceTypeList(), 
				"请选择服务类型",
				new KuaipipiDialog.MyDialogCallback() {
					
					@Override
					public void onItemClick(int id, Object ref) {
						// Sent as service_type and also saved through setServiceType in next().
						tv_type.setTag(id + 1);
						tv_type.setText(KuaipipiConstants.getServiceTypeList().get(id));
					}
				}, null);
	}
	
	private void showAddImageDialog(){
	}

	protected void initProfileData(String info) {
		// A null or empty string leaves the form untouched.
		if (info == null || info.equals(""))
			return;
		JsonObject obj = new GsonParseUtil(info).getJsonObject();
		// Only a profile with "name" is applied. The object must then also carry gender, picture
		// and options, because these are read without a has() check.
		if(obj.has("name")){
			et_name.setText(obj.get("name").getAsString());
			// Any gender value other than "f" checks rbtn_1.
			if(obj.get("gender").getAsString().equals("f")){
				rbtn_2.setChecked(true);
				rbtn_1.setChecked(false);
			}else{
				rbtn_2.setChecked(false);
				rbtn_1.setChecked(true);
			}
			((KuaipipiApplication) getApplication())
			.displayImage(obj.get("picture").getAsString(),
					image, 360.0F, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {
							// Once the picture loads, the bitmap is written to storage and its
							// path is kept under avatar_path.
							String path = ImageUtils.saveBitmapToStorage("myuseravtar", bitmap);
							KuaipipiSetting.getInstance().setValue(avatar_path, path);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			// options is itself a JSON string inside the profile, so it is parsed a second time.
			// Each of its three keys is optional.
			JsonObject extra = new GsonParseUtil(obj.get("options").getAsString()).getJsonObject();
			if(extra.has("political")){
				tv_political.setText(extra.get("political").getAsString());
			}
			if(extra.has("education")){
				tv_education.setText(extra.get("education").getAsString());
			}
			if(extra.has("hobby")){
				et_hobby.setText(extra.get("hobby").getAsString());
			}
		}
	}
	
	protected void next(){
		// Name, et_chepai, et_jialing and et_sfz must be non-empty. A field holding only spaces
		// still passes.
		if(et_name.length() == 0 || et_chepai.length() == 0
				|| et_jialing.length() == 0 || et_sfz.length() == 0){
			Toast.makeText(getContext(), "请填写必要信息", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Checks run in order: service type, photo, city, then wheel type. Only the first
			// missing one is reported before returning.
			if(tv_type.getTag() == null){
				Toast.makeText(getContext(), "请选择车辆服务类型", Toast.LENGTH_SHORT).show();
				return;
			}
			if(image.getTag() == null){
				Toast.makeText(getContext(), "请上传头像", Toast.LENGTH_SHORT).show();
				return;
			}
			if(tv_city.getTag() == null){
				Toast.makeText(getContext(), "请选择当前所在城市", Toast.LENGTH_SHORT).show();
				return;
			}
			if(tv_wheel_type.getTag() == null){
				Toast.makeText(getContext(), "请选择车辆车型", Toast.LENGTH_SHORT).show();
				return;
			}
			JsonObject obj = new JsonObject();
			// Concatenating with "" turns the account id into a string property.
			obj.addProperty("member_id", "" + KuaipipiSetting.getInstance().getAccountId());
			obj.addProperty("name", et_name.getText().toString());
			obj.addProperty("gender", rbtn_1.isChecked() ? "m" : "f");
			obj.addProperty("seniority", et_jialing.getText().toString());
			obj.addProperty("sfz", et_sfz.getText().toString());
			obj.addProperty("photo", image.getTag() + "");
			obj.addProperty("political", tv_political.getText().toString());
			obj.addProperty("education", tv_education.getText().toString());
			// service_type is the 1-based index from the tag. city is the label, and province is
			// the tag set by the region dialog.
			obj.addProperty("service_type", tv_type.getTag().toString());
			obj.addProperty("city", tv_city.getText().toString());
			obj.addProperty("province", tv_city.getTag().toString());
			obj.addProperty("plate", et_chepai.getText().toString());
			obj.addProperty("wheel_type", tv_wheel_type.getTag().toString());
			obj.addProperty("hobby", et_hobby.getText().toString());
			Intent intent = new Intent(getContext(), VerifyCetificationActivity.class);
			// The JSON is passed as its string form under "info", and the same string is stored as
			// "driverinfo".
			intent.putExtra("info", obj + "");
			startActivity(intent);
			KuaipipiSetting.getInstance().setValue("driverinfo", obj + "");
			KuaipipiSetting.getInstance().setServiceType(tv_type.getTag().toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// The view id decides the action. An id not listed here does nothing.
		int id = view.getId();
		if (id == R.id.btn_submit) {
			next();
		} else if (id == R.id.image) {
			photoUploadHandler.startUpload();
		} else if (id == R.id.tv_political) {
			showPolitical();
		} else if (id == R.id.tv_education) {
			showEducationOptions();
		} else if (id == R.id.tv_type) {
			showServiceType();
		} else if (id == R.id.tv_city) {
			showRegionDialog();
		} else if (id == R.id.ibtn_back) {
			finish();
		} else if (id == R.id.tv_wheel_type) {
			showWheelType();
		}
	}
	
	protected void showRegionDialog(){
		mChangeAddressDialog = new ChangeAddressDialog(context);
		mChangeAddressDialog.show();
		// Presets the wheel to 广东/广州 right after the dialog is shown.
		mChangeAddressDialog.setAddress("广东", "广州");
		mChangeAddressDialog
				.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

					@Override
					public void onClick(String province, String city) {
						// The city goes to the text and the province to the tag. A non-null tag is
						// what next() treats as a chosen city.
						tv_city.setText(city);
						tv_city.setTag(province);
					}
				});
	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to photoUploadHandler first. This is how the camera and
		// gallery results reach the upload flow and, in the end, onPhotoComplete.
		photoUploadHandler.PhotoOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
