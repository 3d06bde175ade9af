/*
 * Shows the user's saved vehicles in a pull-to-refresh list. initView sets up the title bar and a
 * VehicleListAdapter over vehiclelist, then loads page 1, and each pull-down loads page 1 again.
 * loadVehicleList queues a Task whose reply refills vehiclelist in place and notifies the adapter.
 * Tapping a row opens VehicleDetailActivity with that row's "id".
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

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.widget.VehicleListAdapter;

/**
 * 收藏车辆列表
 *
 */
public class FavVehicleList extends BaseActivity implements View.OnClickListener {

    protected Context context;
    protected PullToRefreshListView listView;
    protected ImageButton ibtn_back;
    protected TextView tv_title;
    protected TextView tv_title_left;
    protected TextView tv_title_right;
    protected VehicleListAdapter mAdapter;
    /**
     * Shared with mAdapter from initView onward. It is cleared and refilled by each load reply
     * instead of being reassigned.
     */
    protected ArrayList<JsonObject> vehiclelist = new ArrayList<JsonObject>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.layout_findvehiclelist);
        initView();
    }

    /**
     * 加载车辆列表
     *
     * @param page
     */
    protected void loadVehicleList(final int page) {
        Task task = new Task(new HttpResponseInterface() {

            @Override
            public void handMsg(String val) {
                listView.onRefreshComplete(); // 让刷新回到初始状态
                JsonObject rs = new GsonParseUtil(val).getJsonObject();
                // A reply without "rows" keeps the rows already shown. Otherwise the list is fully
                // replaced, not appended to, so only the latest page appears.
                if (rs.has("rows")) {
                    JsonArray array = rs.get("rows").getAsJsonArray();
                    vehiclelist.clear();
                    vehiclelist.addAll(KuaipipiUtil.array2list(array));
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, HttpUrls.getFavVehicleList(page), getContext());
        MyHandler.putTask(task);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are offset by one from vehiclelist indices, so position 1 is index 0. The
            // row must carry an "id" field for the detail screen.
            JsonObject object = vehiclelist.get(position - 1);
            Intent intent = new Intent(FavVehicleList.this,
                    VehicleDetailActivity.class);
            intent.putExtra("id", object.get("id").getAsString());
            startActivity(intent);
        }
    };

    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收藏货车");

        // Created before the first loadVehicleList call at the end of initView, because the reply
        // callback calls notifyDataSetChanged on it.
        mAdapter = new VehicleListAdapter(context, vehiclelist);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClickListener);

        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);
        ibtn_back.setVisibility(View.VISIBLE);

        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_left.setOnClickListener(this);
        tv_title_left.setText("发布");
        tv_title_left.setVisibility(View.GONE);

        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setOnClickListener(this);
        tv_title_right.setText("筛选");
        // Both title text buttons are hidden in this list; their click cases below stay wired to
        // them.
        tv_title_right.setVisibility(View.GONE);

        // Refresh starts only from a pull down at the top of the list in this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadVehicleList(1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page comes from the rows held at 20 per page. 20 rows gives 20 / 20 + 1 = 2,
                // and 0 rows gives page 1.
                int page = (mAdapter.getCount() / 20) + 1;
                loadVehicleList(page);
            }
        });

        // First load, made once the adapter and listeners are in place.
        loadVehicleList(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.tv_title_left:
                Intent intent = new Intent(this, PublishVehicleActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_title_right:
                // The right title button opens WebActivity with no extras.
                Intent searchIntent = new Intent(this,
                        WebActivity.class);
                startActivity(searchIntent);
                break;
            default:
                break;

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
