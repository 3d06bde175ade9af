/*
 * Screen for binding a bank card: the user requests an SMS code, picks a card type and a bank from
 * list dialogs, and submits. getSMSCode stores the code the server returns as the tag of et_code,
 * and addBankCard sends the card only when the typed code equals that tag. A background countdown
 * thread shares the total field with the UI and posts each tick to mHandler. The text mHandler
 * sets is what the click handler checks to block a new code request until the countdown ends.
 */
package main.kuaipipi.main;

import android.content.Context;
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
import main.kuaipipi.util.KuaipipiConstants;
import main.kuaipipi.util.KuaipipiDialog;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener
{
	protected Context					context;

	protected EditText					et_mobile;
	protected EditText					et_name;
	protected EditText					et_no;
	protected EditText					et_code;
	protected TextView					btn_yanzhengma;
	protected Button					btn_submit;
	protected TextView					tv_title;
	protected TextView					tv_card_type;
	protected TextView					tv_bank;

	protected ImageButton				ibtn_back;


	/** 倒计时 **/
	Handler			mHandler	= new Handler()
								{
									// Created as a field of the activity on the main thread, so
									// ticks run on the UI thread, where the TextView may be
									// changed; only what==1 is handled. At 0 the text returns to
									// '获取验证码', which onClick checks before allowing another
									// request; a tick of 119 shows '剩余119s'.
									public void handleMessage(android.os.Message msg)
									{
										super.handleMessage(msg);
										int total_n = msg.arg1;
										if (msg.what == 1)
										{
											if (total_n == 0)
												btn_yanzhengma.setText("获取验证码");
											else
												btn_yanzhengma.setText("剩余" + total_n + "s");
										}
									};
								};
	/**
	 * Seconds left in the countdown; showSmsCodeTime resets it to 120 and its worker thread
	 * decrements it.
	 */
	int					total		= 120;


	/*****************************************************************************
	 * 
	 *                          Android默认方法
	 * 
	 *****************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// context is set before initView so the dialogs and toasts created later can use it.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_add_bankcard);
		initView();
	}

	protected void initView()
	{
		et_no = (EditText) findViewById(R.id.et_no);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		et_name = (EditText) findViewById(R.id.et_name);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		btn_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
		btn_yanzhengma.setOnClickListener(this);
		
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bank.setOnClickListener(this);
		
		tv_card_type = (TextView) findViewById(R.id.tv_card_type);
		tv_card_type.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加银行卡");

		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);

	}

	/*****************************************************************************
	 * 
	 *                          接口
	 * 
	 *****************************************************************************/

	protected void getSMSCode()
	{
		// The first test is covered by the second, so any length other than 11 is rejected.
		if (et_mobile.length() == 0 || et_mobile.length() != 11)
		{
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else
		{
			MyHandler.putTask(new Task(new HttpResponseInterface()
			{
				@Override
				public void handMsg(String result)
				{
					HttpResponseResult handleResult = new HttpResponseResult(result);

					// Any code other than the string "200" counts as failure, and the countdown
					// starts only on success.
					if (handleResult.getCode().equals("200"))
					{
						showSmsCodeTime();

						// The response message is kept as the expected code; addBankCard compares
						// it with what the user types.
						et_code.setTag(handleResult.getMessage());
					} else
					{
						Toast.makeText(context, "获取验证码失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			}, HttpUrls.getSmsCode(et_mobile.getText().toString(),""), null, 0, KuaipipiDialog.getInstance().getDialog(this)));			
		}
	}

	protected void addBankCard()
	{
		// 判断电话号码
		if (et_mobile.length() == 0 || et_mobile.length() != 11)
		{
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else
		{
			// 判断验证码
			if (et_code.length() == 0)
			{
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else
			{
				// A null tag means no code has been received yet, so submission is refused even if
				// the user typed something.
				if (et_code.getTag() == null || !et_code.getTag().equals(et_code.getText().toString()))
				{
					Toast.makeText(context, "验证码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_no.length() == 0)
				{
					Toast.makeText(context, "银行卡号未输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// The tag is the 1-based index set by showBankCardType; without it there is no
				// card_type to send. Name and bank are not checked and are sent as whatever text
				// they hold.
				if (tv_card_type.getTag() == null)
				{
					Toast.makeText(context, "请选择银行卡类型", Toast.LENGTH_SHORT).show();
					return;
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mobile", et_mobile.getText().toString());
				params.put("name", et_name.getText().toString());
				params.put("card_no", et_no.getText().toString());
				params.put("bank", tv_bank.getText().toString());
				params.put("card_type", tv_card_type.getTag().toString());
				
				/*************************************************** 接口 **************************************************/

				MyHandler.putTask(new Task(new HttpResponseInterface()
				{
					@Override
					public void handMsg(String msg)
					{
						HttpResponseResult handleResult = new HttpResponseResult(msg);

						if (handleResult.getCode().equals("200"))
						{
							// Success only shows a toast; the activity stays open.
							Toast.makeText(context, "银行卡保存成功", Toast.LENGTH_SHORT).show();
						} else
						{
							Toast.makeText(context, "银行卡信息保存失败，请重试", Toast.LENGTH_SHORT).show();
						}

					}
				}, HttpUrls.connectBankCard(), params, 7, KuaipipiDialog.getInstance().getDialog(context)));

			}
		}

	}

	protected void showSmsCodeTime()
	{
		total = 120;
		// Sleeps before each decrement, so the first tick shows 119 after one second, and the loop
		// posts 120 messages, ending with 0.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					do
					{
						Thread.sleep(1000);
						total--;
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = total;
						mHandler.sendMessage(msg);
					} while (total > 0);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		}).start();

	}

	protected void registerOnJpush(String user_id)
	{
	}

	/*****************************************************************************
	 * 
	 *                          OnPause && OnResume
	 * 
	 *****************************************************************************/

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/*****************************************************************************
	 * 
	 *                          业务流程
	 * 
	 *****************************************************************************/

	protected void showBankCardType()
	{				
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, KuaipipiConstants.getBankCardTypeList(), "请选择银行卡类型", new KuaipipiDialog.MyDialogCallback() {
			@Override
			public void onItemClick(int which, Object item_content) {
				// Stores which+1, so the first list entry becomes card_type 1 and the tag is never
				// 0.
				tv_card_type.setTag(which+1);
				tv_card_type.setText(KuaipipiConstants.getBankCardTypeList().get(which));
			}
		}, null);
	}
	
	protected void showBankName()
	{			
		KuaipipiDialog.getInstance().getListDialogDefineHeight(context, KuaipipiConstants.getBankCardName(), "请选择开户行", new KuaipipiDialog.MyDialogCallback() {
			@Override
			public void onItemClick(int which, Object item_content) {
				// The tag is set, but addBankCard sends only the bank's displayed text.
				tv_bank.setTag(which+1);
				tv_bank.setText(KuaipipiConstants.getBankCardName().get(which));
			}
		}, null);
	}

	/*****************************************************************************
	 * 
	 *                          点击事件
	 * 
	 *****************************************************************************/

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.tv_yanzhengma)
		{
			// A click requests a code only while the text reads '获取验证码'; during the countdown the
			// text is '剩余Ns' and clicks are ignored.
			if (((TextView) v).getText().toString().equals("获取验证码"))
				getSMSCode();

		} else if (id == R.id.btn_submit)
		{
			addBankCard();

		} else if (id == R.id.tv_card_type)
		{
			this.showBankCardType();
		} else if (id == R.id.tv_bank)
		{
			this.showBankName();
		} else if (id == R.id.ibtn_back)
		{
			finish();
		} 

	}

}
