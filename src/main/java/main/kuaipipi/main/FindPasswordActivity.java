/*
 * Resets an account password in two steps: fetch an SMS code for the account's mobile number, then
 * submit the new password. getSmsCode stores the value the server returns in btn_yanzhengma's tag
 * and starts a 120-second countdown thread. mHandler turns that thread's messages into the
 * button's text on the UI thread. updatePassword checks the form locally, including the typed code
 * against that tag, and then sends the account with MD5-hashed passwords.
 */
package main.kuaipipi.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.shhzwl.main.R;

import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.MD5Util;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	protected EditText et_username;
	protected EditText et_code;
	protected EditText et_confirmpassword;
	protected EditText et_newpassword;
	
	protected Button btn_submit;
	protected TextView btn_yanzhengma;
	
	protected TextView tv_title;
	protected ImageButton ibtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_findpassword);
		initView();
	}

	protected void initView() {
		this.et_username=(EditText) findViewById(R.id.et_username);
		this.et_code=(EditText) findViewById(R.id.et_code);
		this.et_confirmpassword=(EditText) findViewById(R.id.et_confirmnewpassword);
		this.et_newpassword=(EditText) findViewById(R.id.et_newpassword);
		
		this.btn_submit=(Button) findViewById(R.id.btn_submit);
		this.btn_yanzhengma=(TextView) findViewById(R.id.tv_yanzhengma);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		
		ibtn_back=(ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		
		this.btn_submit.setOnClickListener(this);
		this.btn_yanzhengma.setOnClickListener(this);
		
		// An empty tag keeps getTag().toString() from failing if submit is pressed before any code
		// was fetched. An empty code field is already rejected by the first check.
		this.btn_yanzhengma.setTag("");
		
		tv_title.setText("重置密码");
	}
	
	protected void updatePassword(){
		if(et_username.length()==0 || et_newpassword.length()==0 || et_confirmpassword.length()==0 
				|| et_code.length()==0){
			Toast.makeText(getContext(), "输入框不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!et_newpassword.getText().toString().equals(et_confirmpassword.getText().toString())){
			Toast.makeText(getContext(), "请确认新密码是否一致", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The typed code is compared with the value returned in getSmsCode, so a submit can pass
		// only after a successful code request.
		if(!et_code.getText().toString().equals(btn_yanzhengma.getTag().toString())){
			Toast.makeText(getContext(), "验证码有误，请确认！", Toast.LENGTH_SHORT).show();
			return ;
		}
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("account", et_username.getText().toString());
		// Both passwords go into the map as lowercase MD5 strings; the plain text is never put in
		// the map.
		params.put("pwd", MD5Util.getMD5String(et_newpassword.getText().toString()).toLowerCase());
		params.put("repwd", MD5Util.getMD5String(et_confirmpassword.getText().toString()).toLowerCase());
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			public void handMsg(String val) {
				HttpResponseResult resultVal=new HttpResponseResult(val);
				if(resultVal.isResultOk()){
					Toast.makeText(getContext(), "密码重置成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getContext(), "密码重置失败:"+resultVal.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, HttpUrls.findpassword(), params, 7,KuaipipiDialog.getInstance().getDialog(getContext())));
	}
	
	/**
	 * 获取短信验证码
	 * @param mobile
	 */
	protected void getSmsCode(String mobile){
		if(mobile.equals("")){
			Toast.makeText(getContext(), "请填写注册的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			public void handMsg(String val) {
				HttpResponseResult resultVal=new HttpResponseResult(val);
				if(resultVal.isResultOk()){
					// The countdown starts only on success, so after a failed request the button
					// keeps its idle text and can be tapped again.
					showSmsCodeTime();
					btn_yanzhengma.setTag(resultVal.getMessage());
				}else{
					Toast.makeText(getContext(), "获取验证码失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}, HttpUrls.getSmsCode(mobile, ""),null,0,KuaipipiDialog.getInstance().getDialog(getContext())));
	}
	
	Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 carries the remaining seconds; 0 restores the idle text that onClick requires
			// before it allows another request.
			int total=msg.arg1;
			if(msg.what==1){
				if (total==0) {
					btn_yanzhengma.setText("获取验证码");
				} else {
					btn_yanzhengma.setText("剩余" + total + "s");
				}
			}
		}
	};
	
	/**
	 * This field is shared between showSmsCodeTime and its worker thread. Each call resets it to
	 * 120 and starts a new thread that decrements it.
	 */
	int total = 120;
	protected void showSmsCodeTime() {
		// 每次重新获取验证码都从头开始倒计时
		total = 120;

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						// Each tick sleeps one second and then posts the new value. The first
						// message shows 119s, and the 120th restores the idle text, after which
						// the loop ends.
						Thread.sleep(1000);
						total = total - 1;
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = total;
						mHandler.sendMessage(msg);
						if (total <= 0) {
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibtn_back) {
			finish();
		} else if (id == R.id.btn_submit) {
			updatePassword();
		} else if (id == R.id.tv_yanzhengma) {
			// Taps are ignored while the countdown text is shown. The username field's text is
			// used as the mobile number.
			if(btn_yanzhengma.getText().toString().equals("获取验证码"))
				getSmsCode(et_username.getText().toString());
		}
		
	}
	
	
	
}
