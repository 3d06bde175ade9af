/*
 * Collects optional vehicle-filter criteria (weight range, capacity range, vehicle type, begin and
 * end date) and hands them back to the calling screen as Intent extras. initview wires every
 * clickable view to the single onClick dispatcher. That dispatcher opens a list dialog for the
 * type, opens a date-time picker for either date, or calls filter. The views themselves hold the
 * state: the type lives in tv_vehicle_type's tag and the dates in the two TextViews' text, and
 * filter reads them all at submit time.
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

public class FilterVehicleActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private ImageButton ibtn_back;
	private TextView tv_filter;
	private EditText et_weight_1;
	private EditText et_weight_2;
	private EditText et_capacity_1;//装载容积
	private EditText et_capacity_2;
	private TextView tv_vehicle_type;//车辆类型
	private TextView tv_begin_date;
	private TextView tv_end_date;
	/**
	 * 返回到上一个页面的数据码,不需要带回数据时为default=RESULT_OK
	 */
	private int resultCode =RESULT_OK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_filter_vehicle);
		initview();
	}
	protected void initview() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("筛选");
		
		ibtn_back=(ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		
		tv_begin_date=(TextView) findViewById(R.id.tv_begin_date);
		tv_begin_date.setOnClickListener(this);
		
		tv_end_date=(TextView) findViewById(R.id.tv_end_date);
		tv_end_date.setOnClickListener(this);
		
		tv_vehicle_type=(TextView) findViewById(R.id.tv_vehicle_type);
		tv_vehicle_type.setOnClickListener(this);
		
		// The four range fields get no listeners; their text is only read in filter.
		et_weight_1=(EditText) findViewById(R.id.et_weight_1);
		et_weight_2=(EditText) findViewById(R.id.et_weight_2);
		et_capacity_1=(EditText) findViewById(R.id.et_capacity_1);
		et_capacity_2=(EditText) findViewById(R.id.et_capacity_2);
		
		tv_filter=(TextView) findViewById(R.id.tv_filter);
		tv_filter.setOnClickListener(this);
	}
	
	/**
	 * Each range is all-or-nothing: a pair of extras is added only when both bounds are non-empty,
	 * so filling just et_weight_1 sends no weight filter at all. An unset criterion adds no key.
	 */
	protected void filter(){
		Intent intent=new Intent();
		if(et_weight_1.getText().length()>0 && et_weight_2.getText().length()>0){
			intent.putExtra("weight_1", et_weight_1.getText().toString());
			intent.putExtra("weight_2", et_weight_2.getText().toString());
		}
		if(et_capacity_1.getText().length()>0 && et_capacity_2.getText().length()>0){
			intent.putExtra("capacity_1", et_capacity_1.getText().toString());
			intent.putExtra("capacity_2", et_capacity_2.getText().toString());
		}
		if(tv_vehicle_type.getTag()!=null){
			// String concatenation turns the Integer tag into a String extra, e.g. "3" for the
			// third list entry.
			intent.putExtra("vehicle_type", ""+tv_vehicle_type.getTag());
		}
		if(tv_begin_date.getText().length()>0 && tv_end_date.getText().length()>0){
			intent.putExtra("begin_date",tv_begin_date.getText().toString());
			intent.putExtra("end_date", tv_end_date.getText().toString());
		}
		
		// The result is set even when no extras were added, so submitting an empty form still
		// returns RESULT_OK. The back button instead finishes without setting a result.
		setResult(resultCode, intent);//返回前一页面，保存数据
		finish();
		
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibtn_back) {
			finish();
		} else if (id == R.id.tv_filter) {
			filter();
		} else if (id == R.id.tv_vehicle_type) {
			showVehicleType();
		} else if (id == R.id.tv_begin_date) {
			showBeginPubDate();
		} else if (id == R.id.tv_end_date) {
			showEndPubDate();
		}
		
	}
	protected void showVehicleType(){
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
						// The tag holds a 1-based code: picking the first entry (position 0)
						// stores 1, and the ninth stores 9. filter sends vehicle_type only once
						// this tag is set.
						tv_vehicle_type.setTag(position+1);
						tv_vehicle_type.setText(vehicles.get(position));
					}
				},null);
	}
	
	protected void showBeginPubDate () {
		//取当前日期的字符串形式
		String initDateTime =KuaipipiUtil.getDateTimeByPattern(System.currentTimeMillis(),"yyyy年MM月dd日 HH:mm");
		// The picker starts at the current time in the pattern above and is given tv_begin_date,
		// whose text filter later reads as begin_date.
		KuaipipiDatetimePicker dateTimePicKDialog = new KuaipipiDatetimePicker(FilterVehicleActivity.this,initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(tv_begin_date);
	}

	protected void showEndPubDate () {
		//取当前日期的字符串形式
		String initDateTime =KuaipipiUtil.getDateTimeByPattern(System.currentTimeMillis(),"yyyy年MM月dd日 HH:mm");
		// Same as the begin picker but bound to tv_end_date; a date range is sent only when both
		// views have text.
		KuaipipiDatetimePicker dateTimePicKDialog = new KuaipipiDatetimePicker(FilterVehicleActivity.this,initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(tv_end_date);
	}

	
}
