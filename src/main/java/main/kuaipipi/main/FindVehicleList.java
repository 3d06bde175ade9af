/*
 * Shows the server's vehicle list in a pull-to-refresh list and lets the user open a vehicle's
 * details, publish a vehicle or filter the list. onCreate calls initView, which binds the adapter
 * to vehiclelist and requests page 1. loadVehicleList and filterVehicles each queue a task through
 * MyHandler. Each task's callback refills vehiclelist from the response's "rows" array and
 * notifies the adapter. Filter criteria come back from FilterVehicleActivity as result extras in
 * onActivityResult.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shhzwl.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.widget.VehicleListAdapter;

public class FindVehicleList extends BaseActivity implements View.OnClickListener{

	protected Context context;
	protected ImageButton ibtn_back;
	protected TextView tv_title;
	protected PullToRefreshListView listView;
	protected VehicleListAdapter mAdapter;
	/**
	 * The adapter reads this object. The callbacks clear and refill it in place instead of
	 * reassigning it, so the adapter keeps showing current data.
	 */
	protected ArrayList<JsonObject> vehiclelist = new ArrayList<JsonObject>();
	protected TextView tv_title_right;
	protected TextView tv_title_left;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_findvehiclelist);
		initView();
	}
	
	/**
	 * The callback replaces the whole list with the returned rows instead of appending them. A
	 * response without "rows" leaves the list as it was.
	 */
	protected void loadVehicleList(int page){
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			
			@Override
			public void handMsg(String val) {
				// This runs before parsing, so the refresh indicator stops even when the response
				// has no rows.
				listView.onRefreshComplete();
				JsonObject rs = new GsonParseUtil(val).getJsonObject();
				if(rs.has("rows")){
					JsonArray array = rs.get("rows").getAsJsonArray();
					vehiclelist.clear();
					vehiclelist.addAll(KuaipipiUtil.array2list(array));
					mAdapter.notifyDataSetChanged();
				}
			}
		},HttpUrls.getVehicleList(page),getContext()));
	}

	
	protected void initView(){
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("找车");
		mAdapter = new VehicleListAdapter(context, vehiclelist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setImageResource(R.drawable.ic_user);
		ibtn_back.setVisibility(View.GONE);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_left.setOnClickListener(this);
		tv_title_left.setText("发布");
		tv_title_left.setVisibility(View.VISIBLE);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setOnClickListener(this);
		tv_title_right.setText("筛选");
		tv_title_right.setVisibility(View.VISIBLE);
		
		// In this mode only a pull down from the top of the list starts a refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);        
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadVehicleList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Assumes 20 rows per page. With 45 items shown, 45/20+1 = 3, so page 3 is
				// requested.
				int page = mAdapter.getCount()/20+1;
				loadVehicleList(page);
			}
		});
		// The first load happens as soon as the views are wired, with no pull needed.
		loadVehicleList(1);
	}
	
	/**
	 * Sends the filter screen's extras as request parameters for page 1. A null or empty bundle
	 * falls back to the unfiltered first page.
	 */
	protected void filterVehicles(Bundle bundle){
		if(bundle == null || bundle.isEmpty()){
			loadVehicleList(1);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		Set<String> set = bundle.keySet();
		
		for (String key : set) {
			// Every extra is converted with toString, so numeric or boolean extras are sent as
			// their text form.
			String value = bundle.get(key).toString();
			params.put(key, value);
		}
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			
			@Override
			public void handMsg(String val) {
				listView.onRefreshComplete();
				JsonObject rs = new GsonParseUtil(val).getJsonObject();
				if(rs.has("rows")){
					JsonArray array = rs.get("rows").getAsJsonArray();
					vehiclelist.clear();
					vehiclelist.addAll(KuaipipiUtil.array2list(array));
					mAdapter.notifyDataSetChanged();
				}
			}
		},HttpUrls.getVehicleList(1),params,7,KuaipipiDialog.getInstance().getDialog(getContext())));
	}
	
	
	/**
	 * Opens the detail screen for the tapped row and passes that vehicle's "id" field as the "id"
	 * extra.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// the pull-to-refresh header occupies position 0
			JsonObject vehicle = vehiclelist.get(arg2-1);
			Intent i = new Intent(FindVehicleList.this, VehicleDetailActivity.class);
			i.putExtra("id", vehicle.get("id").getAsString());
			startActivity(i);
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the filter screen's request code 1, and only with RESULT_OK. A cancelled
		// filter keeps the current list. Null extras are handled by filterVehicles.
		if(requestCode == 1 && resultCode==RESULT_OK){
			filterVehicles(data.getExtras());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if(viewId == R.id.ibtn_back){
			
		}else if(viewId == R.id.tv_title_left){
			startActivity(new Intent(FindVehicleList.this, PublishVehicleActivity.class));
		}else if(viewId == R.id.tv_title_right){
			Intent i = new Intent(FindVehicleList.this, FilterVehicleActivity.class);
			// Request code 1 is the value onActivityResult checks before applying the returned
			// filter.
			startActivityForResult(i,1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
