/*
 * Fills item_bankcard rows from a list of bank-card JSON objects: bank name, card number, a
 * card-type label and a background picked by bank name. Rows are reused through a ViewHolder kept
 * as the view's tag.
 */
package main.kuaipipi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.ArrayList;

import main.kuaipipi.util.KuaipipiConstants;

public class BankCardListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<JsonObject> mList;
	
	private Context context;
	
	/**
	 * Keeps the caller's list reference, so changes to that list show after notifyDataSetChanged.
	 */
	public BankCardListAdapter(Context context, ArrayList<JsonObject> mList) {
		this.context = context;
		this.mList = mList;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Gives null for every position, and getItemId gives 0, so callers read rows from the list
	 * they passed in.
	 */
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
			convertView = inflater.inflate(R.layout.item_bankcard, null);
			holder = new ViewHolder();
			
			holder.tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			holder.layout_bg = convertView.findViewById(R.id.layout_bg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindData(position, holder);
		
		return convertView;
	}
	
	protected void bindData(int pos, ViewHolder holder) {
		// Each entity needs "bank", "card_no" and "card_type", or get returns null and the call
		// throws.
		JsonObject entity = mList.get(pos);
		
		holder.tv_bank.setText(entity.get("bank").getAsString());
		holder.tv_no.setText(entity.get("card_no").getAsString());
		// card_type is 1-based: 1 selects the first label of getBankCardTypeList, 2 the second.
		holder.tv_type.setText(KuaipipiConstants.getBankCardTypeList().get(entity.get("card_type").getAsInt() - 1));
		
		String bank = entity.get("bank").getAsString();
		// These three names have their card image; any other bank gets the row layout's own
		// background, so a reused row view doesn't keep the last one.
		if( bank.equals("中国银行") ) {
			holder.layout_bg.setBackgroundResource(R.drawable.img_my_bank_card_bank_of_china);
		} else if( bank.equals("建设银行")) {
			holder.layout_bg.setBackgroundResource(R.drawable.img_my_bank_card_bank_for_economic_construction);
		} else if( bank.equals("农业银行")) {
			holder.layout_bg.setBackgroundResource(R.drawable.img_my_bank_card_agricultural_bank);
		} else {
			holder.layout_bg.setBackgroundResource(R.color.bankcard_bg);
		}
	}

	class ViewHolder {
		TextView tv_bank;
		TextView tv_type;
		TextView tv_no;
		View layout_bg;
	}
}
