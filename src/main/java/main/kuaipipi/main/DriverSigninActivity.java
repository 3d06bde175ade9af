/*
 * Signs a driver in. onClick dispatches the form's buttons and links, and signin checks the two
 * fields, then posts the account name with a hashed password. On a code of 200 it stores the
 * account id, type, name and token in KuaipipiSetting and then calls getDriverInfo. That second
 * request reads the driver's review status, opens the matching screen and closes this one. The
 * remaining links only start the registration, consignor sign-in or password recovery screens.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class DriverSigninActivity extends BaseActivity implements
        View.OnClickListener {

	protected EditText et_username;
	protected EditText et_password;
	protected Button btn_submit;
	protected Button btn_reg;
	protected TextView tv_findPassword; // 找回密码
	protected TextView tv_consignor_signin; // 货主登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_signin_driver); // 司机登录
		initView();
	}

	protected void registerOnJpush(String user_id) {
	}

	protected void initView() {

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_reg = (Button) findViewById(R.id.btn_reg);

		btn_submit.setOnClickListener(this);
		btn_reg.setOnClickListener(this);

		tv_findPassword = (TextView) findViewById(R.id.tv_findpassword);
		tv_consignor_signin = (TextView) findViewById(R.id.tv_consignor_signin);
		tv_findPassword.setOnClickListener(this);
		tv_consignor_signin.setOnClickListener(this);
	}

	/**
	 * Shows a toast and sends nothing when either field is empty. Otherwise the request is queued
	 * on MyHandler and the server's reply is handled in handMsg below.
	 */
	protected void signin() {

		if (et_username.length() == 0 || et_password.length() == 0) {
			Toast.makeText(this, "请填写用户名或密码", Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", et_username.getText().toString());
		// Only the lowercase hex MD5 digest of the typed password is sent, not the typed text
		// itself.
		params.put("pwd", MD5Util.getMD5String(et_password.getText().toString())
				.toLowerCase());
		params.put("account_type", "2");

		Task task = new Task(new HttpResponseInterface() {

			@Override
			public void handMsg(String val) {
				JsonObject result = new GsonParseUtil(val).getJsonObject();// 取到服务器返回的json对象
				// A reply without "code" is given 500 so that it falls into the failure branch;
				// only exactly 200 counts as a successful sign-in.
				int code;
				if (result.has("code")) {
					code = result.get("code").getAsInt();
				} else {
					code = 500;
				}
				if (code == 200) {
					int account_id = result.get("account_id").getAsInt();
					// These settings are written before getDriverInfo is queued, so the account
					// id, type and token are already stored when the next screen opens.
					KuaipipiSetting.getInstance().setAccountId(account_id);
					KuaipipiSetting.getInstance().setAccountType(KuaipipiSetting.ACCOUNT_TYPE_DRIVER);
					KuaipipiSetting.getInstance().setAccount(
							et_username.getText().toString());

					String token = result.get("token").getAsString();
					KuaipipiSetting.getInstance().setToken(token);

					getDriverInfo(account_id + "");

				} else {
					// The server's "message" is appended when present; otherwise the toast shows
					// only the failure prefix.
					Toast.makeText(
							DriverSigninActivity.this,
							"登录失败:"
									+ (result.has("message") ? result.get(
											"message").getAsString() : ""),
							Toast.LENGTH_SHORT).show();
				}

			}
		}, HttpUrls.getSignin(), params, 7, KuaipipiDialog
				.getInstance().getDialog(DriverSigninActivity.this));

		MyHandler.putTask(task);

	}

	/**
	 * Routes on the "status" field. 1 opens VerifyResultActivity with extra "1". 2 sets "passed"
	 * to "2" and opens MainActivity. 0 opens VerifyResultActivity with "0". A reply with no status
	 * opens DriverProfileActivity.
	 */
	protected void getDriverInfo(String account_id) {
		Task task = new Task(new HttpResponseInterface() {

			@Override
			public void handMsg(String val) {
				JsonObject driver = new GsonParseUtil(val).getJsonObject();
				if (driver.has("status")) {
					int status = driver.get("status").getAsInt();
					if (status == 1) { // 待验证，验证结果页面
						Intent intent = new Intent(DriverSigninActivity.this,
								VerifyResultActivity.class);
						intent.putExtra("status", "1");
						startActivity(intent);
					} else if (status == 2) { // 审核通过，到主页
						KuaipipiSetting.getInstance().setValue("passed", "2");
						Intent intent = new Intent(DriverSigninActivity.this,
								MainActivity.class);
						startActivity(intent);
					} else if (status == 0) { // 审核失败，验证结果页面
						Intent intent = new Intent(DriverSigninActivity.this,
								VerifyResultActivity.class);
						intent.putExtra("status", "0");
						startActivity(intent);
					}
				} else { // 资料没填,没有status,资料填写页面
					startActivity(new Intent(getContext(),
							DriverProfileActivity.class));
				}
				// Runs after every reply, so a status other than 0, 1 or 2 closes this screen
				// without opening another.
				finish();
			}
		}, HttpUrls.getDriverInfo(account_id));
		MyHandler.putTask(task);

	}

	/**
	 * 注册
	 */
	protected void signup() {
		startActivity(new Intent(this, DriverSignUpActivity.class)); // 注册页面
	}

	/**
	 * 货主登录
	 */
	protected void consignorSignin() {
		startActivity(new Intent(this, ConsignorSigninActivity.class));
	}

	/**
	 * 找回密码
	 */
	protected void findPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// Each of the four listeners registered in initView lands here; any other view id is
		// ignored.
		switch (view.getId()) {
		case R.id.btn_submit:
			signin();
			break;
		case R.id.btn_reg:
			signup();
			break;
		case R.id.tv_findpassword:
			findPassword();
			break;
		case R.id.tv_consignor_signin:
			consignorSignin();
			break;

		default:
			break;
		}
	}
}
