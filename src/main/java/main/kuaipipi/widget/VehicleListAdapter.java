/*
 * Fills item_vehicle rows from vehicle-source JSON objects: driver, route, vehicle type, years,
 * weight, dimensions and a portrait drawn through the application's displayImage. Rows are reused
 * through a ViewHolder tag. Building the adapter needs KuaipipiSetting to be initialized, because
 * it reads the stored "userinfo" value.
 */
package main.kuaipipi.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.ArrayList;

import main.kuaipipi.main.KuaipipiApplication;
import main.kuaipipi.util.GsonParseUtil;
import main.kuaipipi.util.KuaipipiSetting;

/*
 * 车源列表所需的adapter
 */
public class VehicleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<JsonObject> mList;
	private JsonObject userInfo;
	
	private Context context;
	
	/**
	 * context must be an Activity whose application is a KuaipipiApplication, because bindData
	 * casts both.
	 */
	public VehicleListAdapter(Context context, ArrayList<JsonObject> mList) {
		this.context = context;
		this.mList = mList;
		inflater = LayoutInflater.from(context);
		// getInstance returns null before init, which would make this line throw.
		userInfo = new GsonParseUtil(KuaipipiSetting.getInstance().getValue("userinfo")).getJsonObject();
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_vehicle, null);
			holder = new ViewHolder();

			//司机
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
			//路线
			holder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
			//车源类型
			holder.tv_vehicle_type = (TextView) convertView.findViewById(R.id.tv_vehicle_type);
			//载重
			holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);

			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

			holder.tv_jialing = (TextView) convertView.findViewById(R.id.tv_jialing);

			holder.tv_capacity = (TextView) convertView.findViewById(R.id.tv_capacity);

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindData(position, holder);
		
		return convertView;
	}
	
	protected void bindData(int pos, ViewHolder holder) {
		// Every entity needs driver, from_city, to_city, vehicle_type_name, jialing, weight, len,
		// wid, het and portrait, or get returns null and binding throws.
		JsonObject entity = mList.get(pos);
		
		holder.tv_name.setText(entity.get("driver").getAsString());
		holder.tv_route.setText(entity.get("from_city").getAsString()+ "-"+ entity.get("to_city").getAsString());
		holder.tv_vehicle_type.setText(entity.get("vehicle_type_name").getAsString());
		holder.tv_jialing.setText(entity.get("jialing").getAsInt() + "年");
		// The value is printed as a Java double, so a weight of 5 shows as "5.0吨".
		holder.tv_weight.setText(entity.get("weight").getAsDouble() + "吨");
		// For len 9.6, wid 2.3 and het 2.5 the label reads "9.6X2.3X2.5".
		holder.tv_capacity.setText(entity.get("len").getAsDouble()+"X"+entity.get("wid").getAsDouble()+"X"+entity.get("het").getAsDouble());

		((KuaipipiApplication) ((Activity) context).getApplication()).displayImage(entity.get("portrait").getAsString(), holder.image, 360.0F, null);
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_route;//路线
		TextView tv_vehicle_type;//车源类型
		TextView tv_weight;
		TextView tv_status;
		TextView tv_jialing;
		TextView tv_capacity;
		ImageView image;


	}
}
