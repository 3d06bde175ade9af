/*
 * Holds what one request needs: the reply handler, the url, the optional form params and the
 * optional progress dialog. MyAsyncTask reads them through the getters, and whether it sends a
 * POST depends only on params being non-null.
 */
package main.kuaipipi.http;

import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * One request: a form POST when params are given, a GET otherwise. The reply's body goes to the
 * handler on the main thread; the dialog, when given, shows while the request runs.
 */
public class Task {

	private HttpResponseInterface handler;
	private String url;
	private HashMap<String, String> params;
	private Dialog dialog;

	/**
	 * A GET with no dialog.
	 */
	public Task(HttpResponseInterface handler, String url) {
		this(handler, url, null, 0, null);
	}

	public Task(HttpResponseInterface handler, String url, Context context) {
		this(handler, url, null, 0, null);
	}

	/**
	 * type is 7 where params are given and 0 where they are null; the params alone tell a POST
	 * from a GET.
	 */
	public Task(HttpResponseInterface handler, String url, HashMap<String, String> params, int type, Dialog dialog) {
		this.handler = handler;
		this.url = url;
		this.params = params;
		this.dialog = dialog;
	}

	public HttpResponseInterface getHandler() {
		return handler;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null means a GET; the map is read when the request runs, so entries added before then are
	 * sent too.
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	public Dialog getDialog() {
		return dialog;
	}
}
