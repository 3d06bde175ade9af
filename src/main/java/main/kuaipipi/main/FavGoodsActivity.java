/*
 * Shows the user's saved goods in a pull-to-refresh list. initView wires the title bar and adapter
 * and loads page 1, and each pull-down loads page 1 again. loadGoodsList queues a Task whose reply
 * refills goodslist, the list object the GoodsListAdapter was built with, and then notifies the
 * adapter to redraw. Tapping a row opens GoodsDetailActivity with that row's "id" as an extra.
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

import main.kuaipipi.http.HttpResponseInterface;
import main.kuaipipi.http.HttpUrls;
import main.kuaipipi.http.MyHandler;
import main.kuaipipi.http.Task;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiUtil;
import main.kuaipipi.widget.GoodsListAdapter;

/**
 * 收藏货物列表
 *
 */
public class FavGoodsActivity extends BaseActivity implements View.OnClickListener {

    protected Context context;
    protected PullToRefreshListView listView;
    protected ImageButton ibtn_back;
    protected TextView tv_title;
    protected TextView tv_title_left;
    protected TextView tv_title_right;

    protected Message m = null;
    protected GoodsListAdapter mAdapter;
    /**
     * Handed to mAdapter in initView. The load callback refills it in place with clear and addAll
     * rather than replacing the object.
     */
    protected ArrayList<JsonObject> goodslist = new ArrayList<JsonObject>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.layout_findvehiclelist);
        initView();
    }

    /**
     * 加载货物列表
     *
     * @param page
     */
    protected void loadGoodsList(final int page) {
        Task task = new Task(new HttpResponseInterface() {

            @Override
            public void handMsg(String val) {
                // Called before parsing so the refresh indicator is reset even when the reply
                // carries no "rows".
                listView.onRefreshComplete();
                JsonObject rs = new GsonParseUtil(val).getJsonObject();
                // A reply without "rows" leaves the current list as it was. A reply with rows
                // replaces the whole list rather than appending, so only the most recently loaded
                // page is shown.
                if (rs.has("rows")) {
                    JsonArray array = rs.get("rows").getAsJsonArray();
                    goodslist.clear();
                    goodslist.addAll(KuaipipiUtil.array2list(array));
                    mAdapter.notifyDataSetChanged();
                }

            }
        }, HttpUrls.getFavGoodsList(page), getContext());
        MyHandler.putTask(task);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions run one above goodslist indices here, so position 1 maps to index 0.
            JsonObject object = goodslist.get(position - 1);
            Intent intent = new Intent(FavGoodsActivity.this,
                    GoodsDetailActivity.class);
            intent.putExtra("id", object.get("id").getAsString());
            startActivity(intent);
        }
    };

    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收藏货物");

        // The adapter must exist before the loadGoodsList call at the end of this method, because
        // the load callback notifies it.
        mAdapter = new GoodsListAdapter(context, goodslist);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClickListener);

        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);
        ibtn_back.setVisibility(View.VISIBLE);

        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_left.setOnClickListener(this);
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_left.setText("发布");
        tv_title_left.setVisibility(View.GONE);

        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_right.setOnClickListener(this);
        tv_title_right.setText("筛选");
        tv_title_right.setVisibility(View.GONE); // 收藏列表里没有右侧按钮


        // In this mode only pulling down from the top of the list starts a refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadGoodsList(1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Derives the next page from the rows already shown, at 20 per page. For example,
                // 40 rows gives 40 / 20 + 1 = 3, and 45 rows also gives 3 through integer
                // division.
                int page = (mAdapter.getCount() / 20) + 1;
                loadGoodsList(page);
            }
        });

        loadGoodsList(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                // Opens the publish screen; the left title button carrying this listener is set to
                // GONE in initView.
                Intent intent = new Intent(this, PublishGoodsActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_title_right:
                Intent searchIntent = new Intent(this,
                        FilterGoodsActivity.class);
                // Uses request code 1. FilterGoodsActivity returns its chosen criteria as extras
                // on the result Intent.
                startActivityForResult(searchIntent, 1);
                break;
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
