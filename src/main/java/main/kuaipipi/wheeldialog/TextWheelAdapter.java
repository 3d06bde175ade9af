/*
 * Serves WheelView rows: getItem fills a reused or new TextView with the text at an index, and the
 * count is the list's size. The list is kept as given, not copied, so later changes to it show on
 * the next draw.
 */
package main.kuaipipi.wheeldialog;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A wheel adapter over a list of texts, one centred TextView an item.
 */
public class TextWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final List<String> items;
	private final DataSetObservable observable = new DataSetObservable();

	public TextWheelAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(cachedView, parent);
		view.setText(items.get(index));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// Any TextView handed back by the wheel is reused as is, keeping its style and only
		// getting new text in getItem.
		if (cachedView instanceof TextView) {
			return cachedView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// 18 is in sp, so the text follows the user's font scale; the colour is an opaque dark
		// grey.
		view.setTextSize(18);
		view.setTextColor(0xFF212121);
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
