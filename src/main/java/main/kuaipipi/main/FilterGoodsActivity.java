/*
 * Collects filter criteria for a goods list and returns them to the caller. onClick opens a
 * vehicle-type list dialog or one of two date-time pickers for the chosen TextView. filter then
 * reads the inputs back into a result Intent, calls setResult with resultCode and finishes.
 * Weight, volume and date ranges are sent only as complete pairs. The back button finishes without
 * setting any result.
 */
package main.kuaipipi.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.shhzwl.main.R;

import java.util.ArrayList;
import java.util.List;

import main.kuaipipi.util.KuaipipiDatetimePicker;
import main.kuaipipi.util.KuaipipiDialog;
import main.kuaipipi.util.KuaipipiUtil;

/**
 * 货源列表筛选条件
 */
public class FilterGoodsActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText et_weight_1; // 重量起点
    private EditText et_weight_2; // 重量终点

    private EditText et_capacity_1; // 体积起点
    private EditText et_capacity_2; // 体积终点

    private TextView tv_vehicle_type; // 车辆类型
    private TextView tv_begin_date; // 发布时间开始
    private TextView tv_end_date; // 发布时间结束

    private TextView tv_filter; // 筛选

    private ImageButton ibtn_back;
    private TextView tv_title;

    /**
     * The caller sees a successful result when filtering.
     */
    private int resultCode = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_filter_goods);
        initview();
    }

    protected void initview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选");

        ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_back.setOnClickListener(this);

        tv_begin_date = (TextView) findViewById(R.id.tv_begin_date);
        tv_begin_date.setOnClickListener(this);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_end_date.setOnClickListener(this);

        tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
        tv_vehicle_type.setOnClickListener(this);

        et_weight_1 = (EditText) findViewById(R.id.et_weight_1);
        et_weight_2 = (EditText) findViewById(R.id.et_weight_2);

        et_capacity_1 = (EditText) findViewById(R.id.et_capacity_1);
        et_capacity_2 = (EditText) findViewById(R.id.et_capacity_2);

        tv_filter = (TextView) findViewById(R.id.tv_filter);
        tv_filter.setOnClickListener(this);

    }

    /**
     * Each weight, volume or date pair is added only when both ends are filled. For example,
     * weight 5 with an empty upper end sends neither weight extra. The texts are passed as typed,
     * with no numeric parsing or ordering check.
     */
    protected void filter() {
        Intent intent = new Intent();

        if (et_weight_1.getText().length() > 0
                && et_weight_2.getText().length() > 0) {
            intent.putExtra("weight_1", et_weight_1.getText().toString());
            intent.putExtra("weight_2", et_weight_2.getText().toString());
        }
        if (et_capacity_1.getText().length() > 0
                && et_capacity_2.getText().length() > 0) {
            intent.putExtra("capacity_1", et_capacity_1.getText().toString());
            intent.putExtra("capacity_2", et_capacity_2.getText().toString());

        }
        // The tag is set only by the vehicle-type dialog, so it stays null until a type is picked.
        // It is sent as a string.
        if (tv_vehicle_type.getTag() != null) {
            intent.putExtra("vehicle_type", tv_vehicle_type.getTag() + "");
        }

        // Reads the text shown in the two date views, which are the ones handed to the pickers
        // below.
        if (tv_begin_date.getText().length() > 0 && tv_end_date.getText().length() > 0) {
            intent.putExtra("begin_date", tv_begin_date.getText().toString());
            intent.putExtra("end_date", tv_end_date.getText().toString());
        }


        // The Intent is returned even when every field is empty, and the caller then gets
        // RESULT_OK with no filter extras.
        setResult(resultCode, intent);
        finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data
                // Intent.
                finish();
                break;
            case R.id.tv_filter:
                filter();
                break;
            case R.id.tv_vehicle_type:
                showVehicleType();
                break;
            case R.id.tv_begin_date:
                showBeginPubDate();
                break;
            case R.id.tv_end_date:
                showEndPubDate();
                break;
            default:
                break;
        }

    }

    protected void showVehicleType() {

        // The order of this list fixes the codes sent: the stored tag is the list index plus one.
        final List<String> vehicles = new ArrayList<String>();
        vehicles.add("高栏车");
        vehicles.add("平板车");
        vehicles.add("厢货车");
        vehicles.add("冷藏车");
        vehicles.add("自卸车");
        vehicles.add("飞翼车");
        vehicles.add("罐车");
        vehicles.add("新能源车");
        vehicles.add("爬笼车");

        KuaipipiDialog.getInstance().getListDialogDefineHeight(getContext(),
                vehicles, "选择装车类型", new KuaipipiDialog.MyDialogCallback() {

                    @Override
                    public void onItemClick(int position, Object object) {
                        // Stores a one-based code. Picking "厢货车" at position 2 stores tag 3, and
                        // filter then sends it as "3".
                        tv_vehicle_type.setTag(position + 1);
                        tv_vehicle_type.setText(vehicles.get(position));

                    }
                }, null);
    }


    protected void showBeginPubDate() {

        // The picker starts at the current time, formatted as text in this pattern. tv_begin_date
        // is handed to it, and filter later sends that view's text as begin_date.
        String initDateTime = KuaipipiUtil.getDateTimeByPattern(System.currentTimeMillis(), "yyyy年MM月dd日 HH:mm");

        KuaipipiDatetimePicker dateTimePicKDialog = new KuaipipiDatetimePicker(this, initDateTime);
        dateTimePicKDialog.dateTimePicKDialog(tv_begin_date);
    }

    protected void showEndPubDate() {

        // Same start time as the begin picker, but for tv_end_date, whose text filter sends as
        // end_date.
        String initDateTime = KuaipipiUtil.getDateTimeByPattern(System.currentTimeMillis(), "yyyy年MM月dd日 HH:mm");
        KuaipipiDatetimePicker dateTimePicKDialog = new KuaipipiDatetimePicker(this, initDateTime);
        dateTimePicKDialog.dateTimePicKDialog(tv_end_date);
    }
}
