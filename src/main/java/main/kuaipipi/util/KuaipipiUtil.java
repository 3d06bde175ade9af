/*
 * Unrelated static helpers for JSON lists, screen units, storage, time text, device details and
 * notifications; only the channel id is shared.
 */
package main.kuaipipi.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KuaipipiUtil {

	private static final String CHANNEL_ID = "kuaipipi";

	/**
	 * The objects of the array, in order; other elements are left out.
	 */
	public static ArrayList<JsonObject> array2list(JsonArray array) {
		ArrayList<JsonObject> list = new ArrayList<JsonObject>();
		// Nulls, numbers, strings and nested arrays are skipped, so the list can be shorter than
		// the array and positions can shift.
		for (JsonElement e : array) {
			if (e.isJsonObject()) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	public static JsonArray list2array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o);
		}
		return array;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and
		// adding 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean hasSdcard() {
		// Only a read-write mount counts; a read-only card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDateTimeByPattern(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id becomes "", so callers never get null.
		return id == null ? "" : id;
	}

	public static String getDeviceName(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Posts one notification that opens the intent when tapped.
	 */
	public static void notification(String title, String text, Intent intent, Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 on, a notification needs a channel; this one is named after the
			// notification's title.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier pending intent takes
		// this intent's extras.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true);
		// Every call uses id 1, so a new notification replaces the one shown before.
		manager.notify(1, builder.build());
	}
}
