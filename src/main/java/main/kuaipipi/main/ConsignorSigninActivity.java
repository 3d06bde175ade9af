/*
 * Reuses the driver login form for consignors with its own login flow. signin posts the account,
 * the MD5 of the password and account type "1", then stores the returned id and token.
 * getConsignorInfo then asks for the profile and chooses the next screen from that reply. The
 * switch link replaces this screen with DriverSigninActivity.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.MD5Util;

/**
 * Consignor login screen, the counterpart of DriverSigninActivity. A successful login stores the
 * account id, account type 1 and the token, then opens the main tabs once a consignor profile
 * exists, or the profile form with the typed mobile.
 */
public class ConsignorSigninActivity extends DriverSigninActivity {

	@Override
	protected void initView() {
		super.initView();
		((TextView) findViewById(R.id.tv_title)).setText("货主登录");
		tv_consignor_signin.setText("司机登录");
		// consignors have no sign-up screen
		btn_reg.setVisibility(View.GONE);
	}

	@Override
	protected void signin() {

		// Either field empty stops here with a toast; no request is sent.
		if (et_username.length() == 0 || et_password.length() == 0) {
			Toast.makeText(this, "请填写用户名或密码", Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", et_username.getText().toString());
		// MD5Util gives uppercase hex, so it is lowercased: the password goes as 32 lowercase hex
		// digits.
		params.put("pwd", MD5Util.getMD5String(et_password.getText().toString())
				.toLowerCase());
		// "1" marks a consignor account
		params.put("account_type", "1");

		Task task = new Task(new HttpResponseInterface() {

			@Override
			public void handMsg(String val) {
				JsonObject result = new GsonParseUtil(val).getJsonObject();
				// A reply with no "code", such as a failed request's "" parsed to an empty object,
				// counts as 500 and shows the failure toast.
				int code = result.has("code") ? result.get("code").getAsInt() : 500;
				if (code == 200) {
					// On success the reply must carry "account_id" and "token" at its top level,
					// beside "code".
					int account_id = result.get("account_id").getAsInt();
					KuaipipiSetting.getInstance().setAccountId(account_id);
					KuaipipiSetting.getInstance().setAccountType(KuaipipiSetting.ACCOUNT_TYPE_CONSIGNOR);
					KuaipipiSetting.getInstance().setAccount(
							et_username.getText().toString());
					KuaipipiSetting.getInstance().setToken(result.get("token").getAsString());

					// The next screen is chosen only once the profile reply arrives.
					getConsignorInfo(account_id + "");
				} else {
					Toast.makeText(
							ConsignorSigninActivity.this,
							"登录失败:"
									+ (result.has("message") ? result.get(
											"message").getAsString() : ""),
							Toast.LENGTH_SHORT).show();
				}
			}
		}, HttpUrls.getSignin(), params, 7, KuaipipiDialog
				.getInstance().getDialog(ConsignorSigninActivity.this));

		MyHandler.putTask(task);
	}

	/**
	 * A stored profile has "account_id": the consignor is passed and goes to the main tabs.
	 * Without one the profile form opens with the typed mobile.
	 */
	protected void getConsignorInfo(String account_id) {
		MyHandler.putTask(new Task(new HttpResponseInterface() {

			@Override
			public void handMsg(String val) {
				// A failed request gives "" and so an empty object, which also leads to the
				// profile form.
				JsonObject consignor = new GsonParseUtil(val).getJsonObject();
				if (consignor.has("account_id")) {
					KuaipipiSetting.getInstance().setValue("passed", "1");
					startActivity(new Intent(getContext(), MainActivity.class));
				} else {
					Intent intent = new Intent(getContext(), ConsignorProfileActivity.class);
					intent.putExtra("mobile", et_username.getText().toString());
					startActivity(intent);
				}
				// This screen closes on both paths, so back does not return to the login form.
				finish();
			}
		}, HttpUrls.getConsignorInfo(account_id)));
	}

	/**
	 * 司机登录
	 */
	@Override
	protected void consignorSignin() {
		// Replaces this screen with the driver login.
		startActivity(new Intent(this, DriverSigninActivity.class));
		finish();
	}
}
