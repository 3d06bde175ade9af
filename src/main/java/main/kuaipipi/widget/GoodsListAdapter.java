/*
 * Shows each goods record of a shared list of Gson JsonObjects as one inflated item_goods row.
 * getView inflates a row only when no recycled view is offered, keeps the row's child views in a
 * ViewHolder stored as the view's tag, and then has bindData fill those views from the record at
 * that position. The adapter reads the caller's list on every call, so changes to that list show
 * once the list view is told to redraw.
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

/*
 * 货源列表所需的adapter
 */
public class GoodsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<JsonObject> mList;

	private Context context;

	/**
	 * context must be an Activity, as for VehicleListAdapter. The list is held by reference.
	 */
	public GoodsListAdapter(Context context, ArrayList<JsonObject> mList) {
		this.context = context;
		// The list is assigned, not copied, so getCount and bindData always see the caller's
		// current contents.
		this.mList = mList;
		inflater = LayoutInflater.from(context);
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
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only once per inflated row.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_goods, null);
			holder = new ViewHolder();

			//货物名称
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			//路线
			holder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
			//车型
			holder.tv_vehicle_type = (TextView) convertView.findViewById(R.id.tv_vehicle_type);
			//重量
			holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);

			holder.tv_capacity = (TextView) convertView.findViewById(R.id.tv_capacity);

			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindData(position, holder);

		return convertView;
	}

	/**
	 * Every entity needs title, from_city, to_city, vehicle_type_name, weight, len, wid, het, price
	 * and image.
	 */
	protected void bindData(int pos, ViewHolder holder) {
		JsonObject entity = mList.get(pos);

		// JsonObject.get gives null for an absent member, so a record that lacks any of these keys
		// makes getView throw a NullPointerException.
		holder.tv_title.setText(entity.get("title").getAsString());
		// from_city and to_city are joined by a hyphen, so "A" and "B" show as "A-B".
		holder.tv_route.setText(entity.get("from_city").getAsString()+ "-"+ entity.get("to_city").getAsString());
		holder.tv_vehicle_type.setText(entity.get("vehicle_type_name").getAsString());
		holder.tv_weight.setText(entity.get("weight").getAsString() + "吨");
		// getAsDouble prints each dimension as a double, so len "4", wid "2" and het "1.5" show as
		// "4.0X2.0X1.5".
		holder.tv_capacity.setText(entity.get("len").getAsDouble()+"X"+entity.get("wid").getAsDouble()+"X"+entity.get("het").getAsDouble());
		holder.tv_price.setText("￥" + entity.get("price").getAsString());

		((KuaipipiApplication) ((Activity) context).getApplication()).displayImage(entity.get("image").getAsString(), holder.image, 0.0F, null);
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_route;//路线
		TextView tv_vehicle_type;//车型
		TextView tv_weight;
		TextView tv_capacity;
		TextView tv_price;
		ImageView image;
	}
}
