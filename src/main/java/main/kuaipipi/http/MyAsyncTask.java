/*
 * Performs one HTTP exchange for a Task. onPreExecute shows the task's dialog on the main thread.
 * doInBackground builds a form body from the params, sends it and reads the whole reply as UTF-8
 * text. onPostExecute closes the dialog and passes that text to the task's handler.
 */
package main.kuaipipi.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one Task off the main thread and hands the reply's body to its handler on the main thread.
 * A request that fails hands on "".
 */
public class MyAsyncTask extends AsyncTask<Task, Void, String> {

	private static final String TAG = "MyAsyncTask";
	private Task task;

	public MyAsyncTask(Task task) {
		this.task = task;
	}

	@Override
	protected void onPreExecute() {
		if (task.getDialog() != null) {
			task.getDialog().show();
		}
	}

	@Override
	protected String doInBackground(Task... tasks) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Method and output must be set before getOutputStream opens the body; an empty params
			// map still sends a POST with an empty body.
			if (task.getParams() != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : task.getParams().entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// Statuses of 400 and above are read from the error stream, so the handler still gets
			// the server's error text; a null stream leaves the body empty.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + task.getUrl(), e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (task.getDialog() != null && task.getDialog().isShowing()) {
			task.getDialog().dismiss();
		}
		// The handler runs on every outcome, "" included.
		task.getHandler().handMsg(result);
	}
}
