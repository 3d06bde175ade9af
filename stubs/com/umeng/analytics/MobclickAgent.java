/*
 * Stand-in for the Umeng analytics SDK, a service that can't be had here: it takes the
 * configuration and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static class UMAnalyticsConfig {
		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
		}
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}
}
