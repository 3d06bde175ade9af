package main.kuaipipi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
		dataFile = File.createTempFile("api", ".json");
		dataFile.delete();
		api = new ApiServer(0, dataFile);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		// the app keeps these for the process; each test is a new process here
		resetStatic(KuaipipiSetting.class, "bInited", false);
		resetStatic(KuaipipiSetting.class, "instance", null);
		KuaipipiSetting.init(RuntimeEnvironment.getApplication());
		MyReceiver.callbackHashMap.clear();
	}

	@After
	public void stopApi() {
		api.stop();
	}

	protected static void resetStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, while requests run on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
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
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity that the screen started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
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
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/api?platform=1&" + query).openConnection();
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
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
		String pwd = MD5Util.getMD5String(password).toLowerCase();
		return call("account_id=0&m=member&a=signup", "account", account, "pwd", pwd, "repwd", pwd,
				"account_type", "" + type).get("message").getAsInt();
	}

	/** Stores a signed-in account as the sign-in screens do. */
	protected static void signedIn(int id, int type, String account) {
		KuaipipiSetting.getInstance().setAccountId(id);
		KuaipipiSetting.getInstance().setAccountType(type);
		KuaipipiSetting.getInstance().getAccount(account);
	}

	/** What the stand-in stored, as its data file holds it. */
	protected JsonObject stored() throws Exception {
		return JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
	}
}
