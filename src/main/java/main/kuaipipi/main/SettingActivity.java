/*
 * Shows the settings list and routes each tap by view id. The back button closes the screen, one
 * entry opens the password screen, the about entry opens a web page titled by its extras, and
 * logout ends the session and returns to sign-in.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.shhzwl.main.R;

import main.kuaipipi.util.KuaipipiSetting;

/**设置*/
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageButton ibtn_back;
	private TextView tv_value_1, tv_value_2, tv_value_3, tv_value_4, tv_value_5, tv_value_6, tv_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		
		initView();
	}
	protected void initView() {
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("设置");
		ibtn_back = (ImageButton)this.findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		
		tv_value_1 = (TextView)this.findViewById(R.id.tv_value_1);
		tv_value_2 = (TextView)this.findViewById(R.id.tv_value_2);
		tv_value_3 = (TextView)this.findViewById(R.id.tv_value_3);
		tv_value_4 = (TextView)this.findViewById(R.id.tv_value_4);
		tv_value_5 = (TextView)this.findViewById(R.id.tv_value_5);
		tv_value_6 = (TextView)this.findViewById(R.id.tv_value_6);
		tv_about = (TextView)this.findViewById(R.id.tv_about);
		
		tv_value_1.setOnClickListener(this);
		tv_value_2.setOnClickListener(this);
		tv_value_3.setOnClickListener(this);
		tv_value_4.setOnClickListener(this);
		tv_value_5.setOnClickListener(this);
		tv_value_6.setOnClickListener(this);
		tv_about.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ibtn_back) {
			finish();
		}
		else if(v.getId() == R.id.tv_value_1) {//修改登录密码
			startActivity(new Intent(getContext(), FindPasswordActivity.class));
		}
		else if(v.getId() == R.id.tv_value_2) {

		}
		else if(v.getId() == R.id.tv_value_3) {

		}
		else if(v.getId() == R.id.tv_about) {//关于我们
			// The web screen reads its page title and address from these two extras.
			Intent intent = new Intent(getContext(), WebActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", "http://www.company.example/aboutus");
			startActivity(intent);
		}
		else if(v.getId() == R.id.tv_value_4) {

		}
		else if(v.getId() == R.id.tv_value_5) {//退出登录
			// Logout clears the stored session and then opens the sign-in screen. Only after that
			// are the registered main activity, if any, and this screen finished, so neither is
			// left below sign-in.
			KuaipipiSetting.getInstance().logout();
			
			startActivity(new Intent(getContext(), ConsignorSigninActivity.class));
			
			if(KuaipipiSetting.getInstance().getMainActivity() != null) {
				KuaipipiSetting.getInstance().getMainActivity().finish();
			}
			
			finish();
		}
		else if(v.getId() == R.id.tv_value_6) {

		}
	}
}
