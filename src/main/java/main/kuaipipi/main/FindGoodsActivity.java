/*
 * Shows a pull-to-refresh list of goods fetched from the server and lets the user open a detail
 * page, publish goods or filter the list. initView builds the adapter over goodslist and triggers
 * the first load. Both loadGoodsList and filterGoods queue a Task on MyHandler, and each callback
 * replaces goodslist with the response's rows array and notifies the adapter. The filter screen is
 * started for result with request code 1, and filterGoods turns its returned extras into request
 * parameters.
 */
package main.kuaipipi.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.widget.GoodsListAdapter;

/**
 * 找货物页面
 *
 */
public class FindGoodsActivity extends BaseActivity implements View.OnClickListener{
	
	protected Context context;
	protected Message m=null;
	protected PullToRefreshListView listView;
	protected TextView tv_title;
	protected ImageButton ibtn_back;
	protected TextView tv_title_left;
	protected TextView tv_title_right;
	protected GoodsListAdapter mAdapter;
	/**
	 * The adapter is given this instance in initView, so the callbacks clear and refill it in
	 * place rather than assigning a new list.
	 */
	protected  ArrayList<JsonObject> goodslist = new ArrayList<JsonObject>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.layout_findvehiclelist);
		initView();
    }
	
	/**
	 * 加载货源
	 */
	protected void loadGoodsList(int page){
		
		MyHandler.putTask(new Task(new HttpResponseInterface() {
			public void handMsg(String val) {
				// The refresh indicator is stopped before parsing, so it clears even when the
				// response has no rows key; in that case the current list stays on screen.
				listView.onRefreshComplete();
				if(new GsonParseUtil(val).getJsonObject().has("rows")){
					JsonArray array=new GsonParseUtil(val).getJsonObject().get("rows").getAsJsonArray();
					// The fetched page's rows replace the list's contents rather than being
					// appended.
					goodslist.clear();
					goodslist.addAll(KuaipipiUtil.array2list(array));
					mAdapter.notifyDataSetChanged();
				}
			}
		
		}, HttpUrls.getGoodsList(page), getContext()));
	}
	
	/**
	 * 筛选货源信息
	 * @param params
	 */
	protected void filterGoods(Bundle params){
		// Null or empty extras fall back to the unfiltered first page. Otherwise each extra is
		// stringified into a form map, e.g. weight_1 and weight_2 become two entries, and the map
		// is posted with the page 1 URL.
		if(params!=null && !params.isEmpty()){
		   HashMap<String, String> map=new HashMap<String, String>();
		   for (String key : params.keySet()) {
			   String value=params.get(key).toString();
		       map.put(key, value);
		  }
		   MyHandler.putTask(new Task(new HttpResponseInterface() {
				public void handMsg(String val) {
					listView.onRefreshComplete();
					if(new GsonParseUtil(val).getJsonObject().has("rows")){
						JsonArray array=new GsonParseUtil(val).getJsonObject().get("rows").getAsJsonArray();
						goodslist.clear();
						goodslist.addAll(KuaipipiUtil.array2list(array));
						mAdapter.notifyDataSetChanged();
					}
				}
			
			}, HttpUrls.getGoodsList(1), map, 7,KuaipipiDialog.getInstance().getDialog(getContext())));
		}else{
			loadGoodsList(1);
		}
	}
	
	protected void initView() {
		listView=(PullToRefreshListView) findViewById(R.id.listview);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("找货物");
		
		mAdapter=new GoodsListAdapter(context, goodslist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
		
		ibtn_back=(ImageButton) findViewById(R.id.ibtn_back);
		// Back is hidden on this screen; the left title text becomes the publish entry and the
		// right one opens the filter.
		ibtn_back.setVisibility(View.GONE);
		
		tv_title_left=(TextView) findViewById(R.id.tv_title_left);
		tv_title_left.setOnClickListener(this);
		tv_title_left.setVisibility(View.VISIBLE);
		tv_title_left.setText("发布");
		
		tv_title_right=(TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setOnClickListener(this);
		tv_title_right.setVisibility(View.VISIBLE);
	    tv_title_right.setText("筛选");
	    
	    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//开始刷新
				loadGoodsList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page number comes from the rows already shown: 45 rows gives 45/20+1 =
				// 3.
				int page=(mAdapter.getCount()/20)+1;
				loadGoodsList(page);
			}
		});
	    
	    // The first page loads only after the adapter and listeners are in place, so its callback
	    // can notify mAdapter.
	    loadGoodsList(1);
	}
	
	  AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The pull-to-refresh list counts its header row in position, so 1 is subtracted to
			// index goodslist. The detail page receives the row's id as a String.
			JsonObject object=goodslist.get(position-1);
			Intent intent=new Intent(FindGoodsActivity.this,GoodsDetailActivity.class);
			intent.putExtra("id", object.get("id").getAsString());
			startActivity(intent);
		}
	};
		

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_title_left) {
			startActivity(new Intent(this,PublishGoodsActivity.class));
		} else if (id == R.id.tv_title_right) {
			startActivityForResult(new Intent(this,FilterGoodsActivity.class), 1);
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode){   
      case 1:   
    	  // Only request code 1, the filter screen, is handled; any other result, or a cancel,
    	  // leaves the list unchanged.
    	  if (resultCode ==RESULT_OK){  //处理筛选页面回传的数据
    		  filterGoods(data.getExtras());
    	  }
      default:   
    	  break;   
    	}
      super.onActivityResult(requestCode, resultCode, data);   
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
