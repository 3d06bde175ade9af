/*
 * Base for Robolectric tests that drive the app's screens against a local ApiServer that keeps its
 * data in a JSON file. Before each test, startApi starts a fresh server, routes every plain-http
 * request to it through the JVM proxy properties and rebuilds the KuaipipiSetting singleton. After
 * each test, stopApi drains the app's worker threads and then stops the server. In between, the
 * helpers open screens, type, click, pick from list dialogs, feed gallery and location results,
 * and wait for asynchronous answers by idling the main looper until a condition holds, while
 * stored and call read or change the server's data as another client would.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shhzwl.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import main.kuaipipi.receiver.MyReceiver;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in its host against a fresh API stand-in, reached through the proxy setting as a
 * phone's proxy would reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer api;
	protected File dataFile;

	@Before
	public void startApi() throws Exception {
		// Creating and then deleting the temp file gives a unique path with no file behind it, so
		// each server starts from empty data.
		dataFile = File.createTempFile("api", ".json");
		dataFile.delete();
		api = new ApiServer(0, dataFile);
		// HttpURLConnection's default proxy selection reads these properties for each connection,
		// so requests to any host, including the one in call, reach this server. A later change of
		// http.proxyPort, as in operatorSetsStatus, therefore takes effect at once.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		// the app keeps these for the process; each test is a new process here
		resetStatic(KuaipipiSetting.class, "bInited", false);
		resetStatic(KuaipipiSetting.class, "instance", null);
		KuaipipiSetting.init(RuntimeEnvironment.getApplication());
		// Drops receiver callbacks that screens of earlier tests registered.
		MyReceiver.callbackHashMap.clear();
	}

	/**
	 * Ends what the test left running before the host is torn down: the screens' SMS countdown
	 * threads are interrupted (they end quietly), and requests and image loads are let finish, so
	 * that none of them posts onto the next test's main looper.
	 */
	@After
	public void stopApi() throws Exception {
		// Passes repeat for at most 5 seconds while any request or image-load thread is still
		// running. Each pass interrupts threads running a run method of a class under
		// main.kuaipipi.main, and idles the looper so that finished tasks post their results now
		// rather than into the next test.
		long end = System.currentTimeMillis() + 5000;
		boolean busy = true;
		while (busy && System.currentTimeMillis() < end) {
			busy = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("main.kuaipipi.main.") && frame.getMethodName().equals("run")) {
						thread.getKey().interrupt();
					} else if (frame.getClassName().endsWith("MyAsyncTask") || frame.getClassName().endsWith("LoadAndDisplayImageTask")) {
						// A thread still inside an async request or an image load keeps the loop
						// going for another pass.
						busy = true;
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs whatever the final pass left posted, before the server stops.
		shadowOf(Looper.getMainLooper()).idle();
		api.stop();
	}

	protected static void resetStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, while requests run on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 10 ms for up to 10 seconds; the looper is idled before each check so that
		// results posted by worker threads are applied first.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The condition is checked once more after the deadline, so the test fails with "timed
		// out" only if the condition still does not hold.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible, so its
		// views exist when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** An intent for the screen with string extras, given as name and value pairs. */
	protected static Intent intent(Class<? extends Activity> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come in name and value pairs; an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** The next activity that the screen started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		// The one-element array carries the intent out of the lambda. getNextStartedActivity
		// removes what it returns, so successive calls give successive started screens.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String nextStartedName(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A call to the stand-in, as another client of the server would make it. */
	protected JsonObject call(String query, String... form) throws Exception {
		// With the proxy properties set, this request goes to the local server, which receives the
		// full URL with platform=1 and the query.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/api?platform=1&" + query).openConnection();
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			// Pairs are joined into a form body, so "a","1","b","x y" gives "a=1&b=x+y"; only the
			// values are URL-encoded.
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// Writing to the output stream turns the request into a POST; with no form it stays a
			// GET.
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
		}
	}

	/** Makes an account through the stand-in's signup and gives its id. */
	protected int signup(String account, String password, int type) throws Exception {
		// The password is sent as its lowercase MD5 hex digest in both pwd and repwd, and the
		// reply's message field is read as the new account id.
		String pwd = MD5Util.getMD5String(password).toLowerCase();
		return call("account_id=0&m=member&a=signup", "account", account, "pwd", pwd, "repwd", pwd,
				"account_type", "" + type).get("message").getAsInt();
	}

	/** Stores a signed-in account as the sign-in screens do. */
	protected static void signedIn(int id, int type, String account) {
		KuaipipiSetting.getInstance().setAccountId(id);
		KuaipipiSetting.getInstance().setAccountType(type);
		KuaipipiSetting.getInstance().setAccount(account);
	}

	/** An operator's act: the review status edited in the data file, then the stand-in restarted. */
	protected void operatorSetsStatus(int driver, int status) throws Exception {
		// The server is stopped first so that it cannot write the data file while the file is
		// edited here. The new server starts from the edited file on a new port, and the proxy
		// property is pointed at that port.
		api.stop();
		JsonObject data = stored();
		// The drivers entry for the id must already exist, as it does after a postdriverinfo call;
		// otherwise getAsJsonObject gives null and this line throws.
		data.getAsJsonObject("drivers").getAsJsonObject("" + driver).addProperty("status", status);
		Files.writeString(dataFile.toPath(), data.toString());
		api = new ApiServer(0, dataFile);
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
	}

	/** The shown dialog that holds a list, as KuaipipiDialog shows it. */
	protected static ListView listDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the most recently shown dialog backwards and skips dismissed ones, so an
		// earlier list dialog that was closed is never returned.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			ListView list = find(dialogs.get(i).getWindow().getDecorView(), ListView.class);
			if (list != null && dialogs.get(i).isShowing()) {
				return list;
			}
		}
		throw new AssertionError("no list dialog");
	}

	/** Taps an item of the shown list dialog and gives its text. */
	protected static String pick(int position) {
		ListView list = listDialog();
		// The item text is read before the click, because the click may close the dialog. The row
		// view passed to the click is freshly built from the adapter.
		String item = list.getAdapter().getItem(position).toString();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return item;
	}

	/** Confirms the shown region dialog at its preset pair. */
	protected static void confirmRegion() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search in child order, testing the view itself first; gives null when no
		// view of the type is found.
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the photo view, chooses the album and hands back a picture file as the gallery would;
	 * with crop, the crop screen's answer too. Waits until the upload's answer has set the tag of
	 * tagged.
	 */
	protected static void pickPhoto(Activity screen, int viewId, boolean crop, View tagged) throws Exception {
		Object before = tagged.getTag();
		click(screen, viewId);
		// Position 0 of the chooser dialog is the album entry, which the ACTION_PICK assertion
		// below checks.
		pick(0);
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// The same intent is also taken from the plain started queue, so a later nextStarted call
		// does not return it as a started screen.
		shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// A 40 by 30 red bitmap saved as a JPEG gives the screen a real picture file to read
		// through the returned URI.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		if (crop) {
			request = shadow.getNextStartedActivityForResult();
			shadow.getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", request.intent.getAction());
			// The crop answer carries the bitmap itself in the "data" extra rather than a file.
			shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		}
		// The tag must differ from its value before the tap and must not be null or "0", so an
		// unchanged or reset tag keeps the wait going.
		waitFor(() -> tagged.getTag() != null && !tagged.getTag().equals(before) && !"0".equals(tagged.getTag()));
	}

	/** A location fix from the platform, as the device would report it. */
	protected static void fix(double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered with the location manager;
		// idling the looper then runs whatever they post.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the stand-in has stored an entry under the key in the collection. */
	protected void waitForStored(String collection, String key) {
		waitFor(() -> {
			try {
				// The data file is read again on each poll, so an entry the server writes after
				// the wait began is seen.
				return stored().getAsJsonObject(collection).has(key);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** A problem as KuaipipiSetting keeps it: its target and its text. */
	protected static JsonObject problem(String target, String text) {
		JsonObject problem = new JsonObject();
		problem.addProperty("target", target);
		problem.addProperty("text", text);
		return problem;
	}

	/** What the stand-in stored, as its data file holds it. */
	protected JsonObject stored() throws Exception {
		// The file is read fresh from disk on every call; nothing is cached between calls.
		return JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
	}
}
