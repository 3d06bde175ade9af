/*
 * Shows the problem list saved in KuaipipiSetting and registers this device with the server each
 * time the activity is created. The list is reloaded on every onResume into the same ArrayList the
 * adapter holds, so notifyDataSetChanged is enough for the view to pick up changes. A successful
 * registration is recorded under "device_registration". The top-left button opens WebActivity, and
 * back must be pressed twice within 1.5 seconds to leave.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.ArrayList;
import java.util.HashMap;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpResponseResult;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.widget.ProblemListAdapter;

public class ProblemListActivity extends BaseActivity implements View.OnClickListener 
{
	public static final String KEY_PROBLEM_STRING = "problem_list_key_doctor";
	protected Context context;

	protected ImageButton ibtn_back;
	
	protected ListView listView;
	protected ProblemListAdapter mAdapter;
	
	protected Message m = null;
	
	/**
	 * Shared with the adapter, so it must be changed in place and never reassigned.
	 */
	protected ArrayList<JsonObject> problemList = new ArrayList<JsonObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_problemlist);
		initView();
		// Runs on every creation, whether or not an earlier registration was recorded.
		registerDeviceOnServer();
	}
	protected void loadProblemList() 
	{		
		problemList.clear();
		problemList.addAll(KuaipipiSetting.getInstance().getProblemList());		
		mAdapter.notifyDataSetChanged();
	}

	protected void initView() 
	{		
		listView = (ListView) findViewById(R.id.listview);
		mAdapter = new ProblemListAdapter(context, problemList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setImageResource(R.drawable.ic_user);
		ibtn_back.setOnClickListener(this);
	}
	

	protected void registerDeviceOnServer()
	{
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("user_id", KuaipipiSetting.getInstance().getAccountId()+"");
		params.put("device_id", KuaipipiUtil.getDeviceId(context));
		params.put("device_type", "1");
		params.put("device_name", KuaipipiUtil.getDeviceName(context));
		// The stored push token is sent with "ard" in front of it.
		params.put("push_token", "ard"+KuaipipiSetting.getInstance().getValue("push_token"));
		
		MyHandler.putTask(new Task(new HttpResponseInterface()
		{
								
					public void handMsg(String val)
					{
						HttpResponseResult res = new HttpResponseResult(val);
						// Only code "200" records the flag; any other response is ignored.
						if(res.getCode().equals("200"))
						{
							KuaipipiSetting.getInstance().setValue("device_registration", "1");
						}							
					}
							
		}, HttpUrls.registerDevice(),params, 7, null));		
	}
	
	
	/**
	 * Tapping an item only logs its JSON.
	 */
	AdapterView.OnItemClickListener itemClickListener 
		= new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			JsonObject problem = problemList.get(position);
			Log.e("problem", ""+problem);
		}
	};


	@Override
	public void onClick(View arg0)
	{
		switch(arg0.getId())
		{
			case R.id.ibtn_back:
			{
				startActivity(new Intent(this, WebActivity.class));
				break;
			}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		loadProblemList();
	}
	
	/**
	 * Starts at 0, so the first back press always shows the toast. For example, a second press
	 * 1000 ms later (not over 1500) finishes the activity, while one 2000 ms later shows the toast
	 * again and resets the time.
	 */
	long lastBack = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(System.currentTimeMillis() - lastBack>1500)
			{
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
				lastBack = System.currentTimeMillis();
			}
			else
			{
				finish();
			}
			// Back is consumed here and not passed to super, so only the double-press rule can
			// close the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
