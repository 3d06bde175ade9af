/*
 * Loads the province and city lists once in the constructor, then binds two WheelViews. Moving the
 * province wheel swaps in that province's cities, and confirm reports the pair under the wheels to
 * the listener before closing.
 */
package main.kuaipipi.wheeldialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.shhzwl.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks a province and a city on two wheels; the cities follow the province. The area data is
 * res/raw/area.txt: a province a line, its short name and then its cities.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	/**
	 * Keeps the file's order for the wheels; a repeated province replaces the earlier cities but
	 * keeps its first place.
	 */
	private final LinkedHashMap<String, List<String>> areas = new LinkedHashMap<String, List<String>>();
	private final List<String> provinces;
	private WheelView wvProvince;
	private WheelView wvCity;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_address);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.area), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				// A line "广东 广州 深圳" gives the key 广东 with the cities 广州 and 深圳; a line with no
				// city is skipped.
				String[] names = line.trim().split(" ");
				if (names.length > 1) {
					areas.put(names[0], Arrays.asList(names).subList(1, names.length));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("area data unreadable", e);
		}
		// The data must hold at least one province with a city, since the first province fills the
		// city wheel.
		provinces = new ArrayList<String>(areas.keySet());
		wvProvince = (WheelView) findViewById(R.id.wv_province);
		wvCity = (WheelView) findViewById(R.id.wv_city);
		wvProvince.setViewAdapter(new TextWheelAdapter(context, provinces));
		wvCity.setViewAdapter(new TextWheelAdapter(context, areas.get(provinces.get(0))));
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new adapter also puts the city wheel back on its first item.
				wvCity.setViewAdapter(new TextWheelAdapter(getContext(), areas.get(provinces.get(newValue))));
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * Selects the pair, given in short names ("广东", "广州"); an unknown name leaves its wheel as it
	 * is.
	 */
	public void setAddress(String province, String city) {
		// Province goes first: moving its wheel fires the listener above, which swaps the city
		// list, so the city is then looked up among the new province's cities.
		int p = provinces.indexOf(province);
		if (p >= 0) {
			wvProvince.setCurrentItem(p);
		}
		int c = areas.get(provinces.get(wvProvince.getCurrentItem())).indexOf(city);
		if (c >= 0) {
			wvCity.setCurrentItem(c);
		}
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	@Override
	public void onClick(View v) {
		// Cancel, or confirm with no listener, only closes the dialog.
		if (v.getId() == R.id.btn_confirm && onAddressCListener != null) {
			String province = provinces.get(wvProvince.getCurrentItem());
			onAddressCListener.onClick(province, areas.get(province).get(wvCity.getCurrentItem()));
		}
		dismiss();
	}

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}
}
