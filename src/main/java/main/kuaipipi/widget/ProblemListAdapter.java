/*
 * Lists problem records as single-line rows that show only each record's "target" string; getItem
 * hands back the record itself and getItemId its position.
 */
package main.kuaipipi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/*
 * 问题列表所需的adapter：每行显示一个问题的target
 */
public class ProblemListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<JsonObject> mList;

	public ProblemListAdapter(Context context, ArrayList<JsonObject> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's simple_list_item_1 layout has a TextView as its root, which is why
			// the inflated or recycled view is cast straight to TextView below.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).get("target").getAsString());
		return convertView;
	}
}
