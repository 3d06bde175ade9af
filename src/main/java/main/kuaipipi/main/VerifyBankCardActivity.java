/*
 * Collects a card number and holder name and posts them, with the logged-in account id, to bind a
 * bank card. On success it stores "bankcard" as "1" in KuaipipiSetting, opens VerifyResultActivity
 * and finishes, so pressing back does not return to this form. On failure it shows a toast and
 * keeps the entered text for another try.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import main.kuaipipi.util.KuaipipiSetting;

public class VerifyBankCardActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ibtn_back;
	private TextView tv_title;
	private Context context;
	private Button btn_previews,btn_submit;
	private EditText et_card,et_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.layout_vetify_bank_card);
		initView();
	}
	protected void initView(){
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("绑定银行卡");
		ibtn_back=(ImageButton)findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		ibtn_back.setVisibility(View.VISIBLE);
		et_card=(EditText)findViewById(R.id.et_card_no);
		et_name=(EditText)findViewById(R.id.et_chikaren);
		btn_previews=(Button)findViewById(R.id.btn_preview);
		btn_previews.setOnClickListener(this);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	protected void connectBankCard(){
		HashMap<String, String> params=new HashMap<String, String>();
		// The numeric account id is joined to "" so it goes into the string map.
		params.put("member_id", ""+KuaipipiSetting.getInstance().getAccountId());
		// Name and card number are sent exactly as typed in the two fields.
		params.put("name", et_name.getText().toString());
		params.put("card_no", et_card.getText().toString());
		// bank and mobile are sent empty, and card_type is always "1".
		params.put("bank", "");
		params.put("card_type", "1");
		params.put("mobile", "");
		HttpResponseInterface handler=new HttpResponseInterface() {
			
			@Override
			public void handMsg(String val) {
				HttpResponseResult result=new HttpResponseResult(val);
				if(result.isResultOk()){
					KuaipipiSetting.getInstance().setValue("bankcard", "1");
					startActivity(new Intent(getContext(),VerifyResultActivity.class));
					// Finishing removes this form from the back stack once the card is bound.
					finish();
				}else{
					Toast.makeText(getContext(), "绑定银行卡失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Task task=new Task(handler, HttpUrls.connectBankCard(), params, 7,
				KuaipipiDialog.getInstance().getDialog(getContext()));
		MyHandler.putTask(task);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		// The preview (previous step) button behaves like back and simply closes this screen.
		case R.id.btn_preview:
			finish();
			break;
		case R.id.btn_submit:
			connectBankCard();
			break;
		}
	}

}
