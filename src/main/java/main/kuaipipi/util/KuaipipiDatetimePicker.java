/*
 * Builds a fresh dialog on each call. It parses initDateTime with PATTERN into a Calendar and
 * seeds a DatePicker and a 24-hour TimePicker from it, stacked vertically. On confirm it formats
 * the picked values back with the same pattern into the given TextView; cancel leaves the TextView
 * unchanged.
 */
package main.kuaipipi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time dialog that opens at initDateTime and writes the chosen time into a TextView,
 * both in the pattern "yyyy年MM月dd日 HH:mm".
 */
public class KuaipipiDatetimePicker {

	public static final String PATTERN = "yyyy年MM月dd日 HH:mm";

	private Activity activity;
	private String initDateTime;

	public KuaipipiDatetimePicker(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView textView) {
		// One formatter serves both the parse and the final format, so the text read and the text
		// written follow one pattern.
		final SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			// an unreadable start opens at the current time
		}
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar months and DatePicker months both count from 0, so the month passes through
		// without a shift.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		// setHour and setMinute need API level 23 or later.
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The title shows initDateTime exactly as given, even when it could not be parsed.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds come from the current time, but PATTERN drops them, so the text
						// keeps only minutes.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute());
						textView.setText(format.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}
}
