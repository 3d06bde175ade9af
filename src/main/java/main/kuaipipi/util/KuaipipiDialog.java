/*
 * Holds one shared instance, made on first use, whose methods build new dialogs on each call.
 * getDialog gives the loading dialog that Task carries and MyAsyncTask shows and closes.
 * getListDialogDefineHeight shows a titled list and reports the tapped row.
 */
package main.kuaipipi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * The app's dialogs: the loading dialog that requests show, and titled lists to pick from.
 */
public class KuaipipiDialog {

	/** Lists longer than this get the bounded height. */
	private static final int MAX_ROWS = 6;
	private static final int DEFAULT_HEIGHT_DP = 300;

	private static KuaipipiDialog instance;

	public static KuaipipiDialog getInstance() {
		if (instance == null) {
			instance = new KuaipipiDialog();
		}
		return instance;
	}

	public Dialog getDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// Back can't close it; it stays until MyAsyncTask dismisses it after the request.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Shows the items under the title. A tap calls the callback with the position and the item,
	 * then closes the list. heightDp bounds the list's height; null takes the default bound, which
	 * applies only to lists of more than MAX_ROWS items.
	 */
	public void getListDialogDefineHeight(Context context, final List<String> items, String title,
			final MyDialogCallback callback, Integer heightDp) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// Worked at density 2: heightDp 200 gives 400 px for any list; null with 8 items gives 300
		// dp, that is 600 px; null with 6 or fewer items wraps the rows.
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (heightDp != null) {
			height = KuaipipiUtil.dip2px(context, heightDp);
		} else if (items.size() > MAX_ROWS) {
			height = KuaipipiUtil.dip2px(context, DEFAULT_HEIGHT_DP);
		}
		LinearLayout box = new LinearLayout(context);
		box.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(box).create();
		// The listener is set after create so it can close this dialog; the callback runs before
		// the dismiss.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's text is passed as the Object argument.
				callback.onItemClick(position, items.get(position));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public interface MyDialogCallback {
		void onItemClick(int position, Object object);
	}
}
