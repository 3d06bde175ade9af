/*
 * Shows the driver's verification state: under review, approved or rejected. The state comes from
 * a "status" string extra when present, or else from a driver-info request for the current
 * account. setViewDataByStatus updates the title, image, texts and the single action button.
 * onClick then reads that button's label to decide where to go next.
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

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiSetting;

public class VerifyResultActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ibtn_back;
	private TextView tv_title, tv_status, tv_msg;
	private Button btn_submit;
	private ImageView image;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_vetify_status);
		initView();
	}

	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("审核中");
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		// INVISIBLE hides back while keeping its space in the title bar.
		ibtn_back.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.image);
		if (getIntent().hasExtra("status")) {
			// The extra is a string and parseInt throws on non-numeric text.
			int status = Integer.parseInt(getIntent().getStringExtra("status"));
			setViewDataByStatus(status, null);
		} else {
			HttpResponseInterface handler = new HttpResponseInterface() {

				@Override
				public void handMsg(String val) {
					JsonObject obj = new GsonParseUtil(val).getJsonObject();
					// A response without "status" leaves the initial "审核中" title and the layout
					// defaults in place.
					if (obj.has("status")) {
						int status = obj.get("status").getAsInt();
						setViewDataByStatus(status, obj);
					}
				}
			};
			Task task = new Task(handler, HttpUrls.getDriverInfo(""
					+ KuaipipiSetting.getInstance().getAccountId()));
			MyHandler.putTask(task);
		}
	}

	// status: 1 under review, 2 approved, 0 rejected
	protected void setViewDataByStatus(int status, JsonObject obj) {
		// Any status other than 0, 1 or 2 changes nothing.
		if (status == 1) {
			btn_submit.setVisibility(View.GONE);
			tv_title.setText("审核中");
			image.setImageResource(R.drawable.icon_authentication_audit);
			tv_status.setText("审核中...");
			tv_msg.setText("我们正在给您审核，请耐心等待...");

		} else if (status == 2) {
			// Approval is persisted as "passed", which LoadingActivity reads at the next start.
			KuaipipiSetting.getInstance().setValue("passed", "2");
			// For approval the button keeps its layout label, which sends the user to
			// MainActivity.
			btn_submit.setVisibility(View.VISIBLE);
			tv_title.setText("审核通过");
			image.setImageResource(R.drawable.icon_authentication_audit_pass);
			tv_status.setText("恭喜您！审核通过！");
			tv_msg.setText("欢迎您加入专车大家庭！\n您的专车ID为："
					+ KuaipipiSetting.getInstance().getAccountId());
		} else if (status == 0) {
			btn_submit.setVisibility(View.VISIBLE);
			// Only the rejected branch sets this label, and onClick compares against it exactly.
			btn_submit.setText("重新编辑");
			tv_title.setText("审核未通过");
			image.setImageResource(R.drawable.icon_authentication_audit_not_pass);
			tv_status.setText("很遗憾、审核未通过");
			tv_msg.setText("请您填写资料，重新提交审核");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_submit:
			Button btn = (Button) arg0;
			// The rejected label reopens DriverInfoActivity to edit the profile; any other label
			// goes to MainActivity. Both paths finish this screen.
			if (btn.getText().toString().equals("重新编辑")) {
				startActivity(new Intent(getContext(), DriverInfoActivity.class));
				finish();
			} else {
				startActivity(new Intent(getContext(), MainActivity.class));
				finish();
			}
			break;
		}
	}
}
