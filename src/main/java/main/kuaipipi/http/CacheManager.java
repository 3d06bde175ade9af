/*
 * Installs an HTTP response cache of at most 10 MiB in an "http" folder under the app's cache
 * directory, which later HttpURLConnection requests can use; a failure to install is only logged.
 */
package main.kuaipipi.http;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The app's cache of server replies: an HTTP response cache under the cache folder. Replies are
 * kept only as far as their HTTP headers allow, so every request still reaches the server.
 */
public class CacheManager {

	private static final long CACHE_SIZE = 10 * 1024 * 1024;

	public static void init(Context context) {
		try {
			HttpResponseCache.install(new File(context.getCacheDir(), "http"), CACHE_SIZE);
		} catch (IOException e) {
			Log.e("CacheManager", "no reply cache", e);
		}
	}
}
