/*
 * Collects three document photos and submits them with the driver profile passed as JSON in the
 * "info" extra. Tapping a slot's text view starts an upload through mPhotoUploadHandler and marks
 * that slot's tag "0". onPhotoComplete then turns the returned key into a file URL, stores it as
 * the tag and shows the image. Submit requires all three tags to hold URLs; saveDriverInfo then
 * merges the profile fields with the URLs into one request. On success it sets "userinfo" to "1"
 * and opens VerifyBankCardActivity.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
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
import main.kuaipipi.util.PhotoUploadHandler;

public class VerifyCetificationActivity extends BaseActivity implements
		View.OnClickListener, PhotoUploadHandler.PhotoUploadCallback {
	private ImageView image_sfz, image_xsz, image_jsz;
	private TextView tv_title, tv_sfz, tv_xsz, tv_jsz;
	private Button btn_previews, btn_submit;
	private ImageButton ibtn_back;
	private Context context;
	private PhotoUploadHandler mPhotoUploadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mPhotoUploadHandler = new PhotoUploadHandler(context, this, false);
		setContentView(R.layout.layout_vertify_paper);
		initView();
	}

	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("证件审核");
		image_jsz = (ImageView) findViewById(R.id.image_jsz);
		image_sfz = (ImageView) findViewById(R.id.image_sfz);
		image_xsz = (ImageView) findViewById(R.id.image_xsz);
		tv_jsz = (TextView) findViewById(R.id.tv_jsz);
		tv_jsz.setOnClickListener(this);
		tv_sfz = (TextView) findViewById(R.id.tv_sfz);
		tv_sfz.setOnClickListener(this);
		tv_xsz = (TextView) findViewById(R.id.tv_xsz);
		tv_xsz.setOnClickListener(this);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		ibtn_back.setVisibility(View.VISIBLE);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_previews = (Button) findViewById(R.id.btn_preview);
		btn_previews.setOnClickListener(this);
	}

	/**
	 * The parameter order is sfz, jsz, xsz, and the caller in onClick passes the slot tags in that
	 * same order.
	 */
	protected void saveDriverInfo(String info, String sfz_url, String jsz_url,
			String xsz_url) {
		JsonObject obj = new GsonParseUtil(info).getJsonObject();
		// Profile JSON without member_id sends nothing and shows no message.
		if (obj.has("member_id")) {
			HashMap<String, String> params = new HashMap<String, String>();

			// Every field is read with get(...).getAsString(), so each listed key must be present
			// in the profile JSON.
			params.put("member_id", obj.get("member_id").getAsString());
			params.put("name", obj.get("name").getAsString());
			params.put("gender", obj.get("gender").getAsString());
			params.put("seniority", obj.get("seniority").getAsString());
			params.put("sfz", obj.get("sfz").getAsString());
			params.put("photo", obj.get("photo").getAsString());
			params.put("political", obj.get("political").getAsString());
			params.put("education", obj.get("education").getAsString());
			params.put("service_type", obj.get("service_type").getAsString());
			params.put("city", obj.get("city").getAsString());
			params.put("province", obj.get("province").getAsString());
			params.put("plate", obj.get("plate").getAsString());
			params.put("wheel_type", obj.get("wheel_type").getAsString());
			params.put("hobby", obj.get("hobby").getAsString());
			params.put("sfz_photo", sfz_url);
			params.put("xsz_photo", xsz_url);
			params.put("jsz_photo", jsz_url);
			HttpResponseInterface handler = new HttpResponseInterface() {

				@Override
				public void handMsg(String val) {
					HttpResponseResult result = new HttpResponseResult(val);
					if (result.isResultOk()) {
						KuaipipiSetting.getInstance().setValue("userinfo", "1");
						Intent intent = new Intent(context,
								VerifyBankCardActivity.class);
						// This activity is not finished, so back from the bank-card screen returns
						// here.
						startActivity(intent);

					} else {
						Toast.makeText(getContext(), "基本资料保存失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			Task task = new Task(handler, HttpUrls.postDriverInfo(), params,
					7,
					KuaipipiDialog.getInstance().getDialog(context));
			MyHandler.putTask(task);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_submit:
			// A null tag means the slot was never tapped, and "0" means its upload has not
			// finished. Either case blocks the submit.
			if (tv_sfz.getTag() == null || tv_sfz.getTag().equals("0")
					|| tv_xsz.getTag() == null || tv_xsz.getTag().equals("0")
					|| tv_jsz.getTag() == null || tv_jsz.getTag().equals("0")) {
				Toast.makeText(getContext(), "证件未全部上传", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			saveDriverInfo(getIntent().getStringExtra("info"), tv_sfz.getTag()
					.toString(), tv_jsz.getTag().toString(), tv_xsz.getTag()
					.toString());
			break;
		case R.id.tv_sfz:
			mPhotoUploadHandler.startUpload();
			// Marking the slot "0" makes onPhotoComplete route the next uploaded URL to it; a slot
			// tapped before and left without a photo stops waiting.
			clearPending();
			tv_sfz.setTag("0");
			break;
		case R.id.tv_xsz:
			mPhotoUploadHandler.startUpload();
			clearPending();
			tv_xsz.setTag("0");
			break;
		case R.id.tv_jsz:
			mPhotoUploadHandler.startUpload();
			clearPending();
			tv_jsz.setTag("0");
			break;
		case R.id.btn_preview:
			finish();
			break;
		}
	}

	protected void clearPending() {
		for (TextView slot : new TextView[] { tv_sfz, tv_xsz, tv_jsz }) {
			if ("0".equals(slot.getTag())) {
				slot.setTag(null);
			}
		}
	}

	@Override
	public void onPhotoComplete(int status, String url) {
		// Only the slot tapped last is at "0" and receives this URL.
		if (status == 200) {
			// With status 200 the url argument holds a JSON body. Its "key" is turned into a full
			// file URL before being stored.
			url = HttpUrls.getSaeFile(new GsonParseUtil(url).getJsonObject().get("key").getAsString());
			// The slots are checked one by one. For example, if tv_sfz was tapped last its tag is
			// "0", so the URL is shown in image_sfz and replaces that tag.
			if (tv_jsz.getTag() != null && tv_jsz.getTag().equals("0")) {
				((KuaipipiApplication) getApplication()).displayImage(url,
						image_jsz, 0, null);
				tv_jsz.setTag(url);
			}
			if (tv_xsz.getTag() != null && tv_xsz.getTag().equals("0")) {
				((KuaipipiApplication) getApplication()).displayImage(url,
						image_xsz, 0, null);
				tv_xsz.setTag(url);
			}
			if (tv_sfz.getTag() != null && tv_sfz.getTag().equals("0")) {
				((KuaipipiApplication) getApplication()).displayImage(url,
						image_sfz, 0, null);
				tv_sfz.setTag(url);
			}
		} else {
			// On failure the pending slot stays at "0", so submit keeps refusing until a later
			// upload succeeds or another slot is tapped.
			Toast.makeText(getContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are passed to mPhotoUploadHandler, which started the photo picking,
		// before normal handling.
		mPhotoUploadHandler.PhotoOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
