/*
 * Covers two paths. The problem list screen shows the problems kept in KuaipipiSetting, registers
 * the device with the server in the background, and needs the back key twice to close. MyReceiver
 * hands a JPush message broadcast to every registered callback and posts a single notification,
 * and it ignores other actions.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

import main.kuaipipi.main.ProblemListActivity;
import main.kuaipipi.main.WebActivity;
import main.kuaipipi.receiver.MyReceiver;
import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushAndProblemsTest extends AppTestBase {

	@Test
	public void storedProblemsShowAndDeviceIsRegistered() throws Exception {
		signedIn(7, 2, "13100000007");
		// The problems are added for signed-in account 7 before the screen opens. They are listed
		// in the order they were added, so index 0 is the first one.
		KuaipipiSetting.getInstance().addProblem(problem("张医生", "头疼"));
		KuaipipiSetting.getInstance().addProblem(problem("李医生", "咳嗽"));
		ProblemListActivity screen = open(ProblemListActivity.class);
		ListView list = screen.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张医生", ((TextView) list.getAdapter().getView(0, null, list)).getText());
		// Registration finishes after the screen opens; it sets device_registration to "1" locally
		// and stores user_id "7" and device_type "1" on the server.
		waitFor(() -> "1".equals(KuaipipiSetting.getInstance().getValue("device_registration")));
		JsonObject device = stored().getAsJsonObject("devices").getAsJsonObject("7");
		assertEquals("7", device.get("user_id").getAsString());
		assertEquals("1", device.get("device_type").getAsString());

		// ibtn_back opens WebActivity instead of closing the list.
		click(screen, R.id.ibtn_back);
		assertEquals(WebActivity.class.getName(), nextStartedName(screen));
		// The first back press only shows a toast and keeps the screen; the second one finishes
		// it.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pushMessageReachesEveryCallbackAndPostsOneNotification() {
		List<String> heard = new ArrayList<String>();
		MyReceiver.registerCallback("a", msg -> heard.add("a:" + msg));
		MyReceiver.registerCallback("b", msg -> heard.add("b:" + msg));
		// A second registration under "b" replaces the first, so only "b2" hears the message: two
		// entries arrive, not three.
		MyReceiver.registerCallback("b", msg -> heard.add("b2:" + msg));
		Context app = RuntimeEnvironment.getApplication();
		// Actions other than the JPush message action reach no callback.
		new MyReceiver().onReceive(app, new Intent("other.ACTION"));
		assertTrue(heard.isEmpty());
		// the manifest's receiver gets JPush's broadcast
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()));
		waitFor(() -> heard.size() == 2);
		// The broadcast has no extras, so every callback receives null.
		assertTrue(heard.contains("a:null") && heard.contains("b2:null"));
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Two callbacks fire, but only one notification is posted.
		assertEquals(1, posted.size());
		assertEquals("有新的货物发布了，快来看看吧！", shadowOf(posted.get(0)).getContentText());
	}
}
