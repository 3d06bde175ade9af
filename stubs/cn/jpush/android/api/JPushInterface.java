/*
 * Stand-in for the JPush SDK, a push service that can't be had here. It lets the app run: init,
 * the foreground calls and tags are taken, and a tag request is answered with success (0) on the
 * main thread. Messages reach MyReceiver as broadcasts with ACTION_MESSAGE_RECEIVED.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static void init(Context context) {
	}

	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, null, tags);
			}
		});
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
