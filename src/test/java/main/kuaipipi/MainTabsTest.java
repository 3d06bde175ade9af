/*
 * Tests the tab host and the screens reached from its "me" tab: tab setup, the push tag and
 * location upload, quitting on a second back press, showing and editing the profile, the settings
 * links, logout and the web page screen. Accounts are made with signup and stored with signedIn
 * before a screen opens. When a test needs a driver's review status, operatorSetsStatus sets it
 * directly in the server's data. Results of screens started for a result are handed back with
 * receiveResult.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import main.kuaipipi.main.ConsignorSigninActivity;
import main.kuaipipi.main.FavGoodsActivity;
import main.kuaipipi.main.FavVehicleList;
import main.kuaipipi.main.FindGoodsActivity;
import main.kuaipipi.main.FindPasswordActivity;
import main.kuaipipi.main.MainActivity;
import main.kuaipipi.main.ModifyDriverInfoActivity;
import main.kuaipipi.main.SettingActivity;
import main.kuaipipi.main.WebActivity;
import main.kuaipipi.main.WodeActivity;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.wheeldialog.ChangeAddressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestBase {

	private static void back(Activity screen) {
		// Only a key-down event is dispatched, which is enough for the screens here to count a
		// back press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsTagPushPostFixesAndQuitOnSecondBack() throws Exception {
		int id = signup("13500000001", "secret1", 1);
		signedIn(id, 1, "13500000001");
		MainActivity main = open(MainActivity.class);
		TabHost tabs = main.getTabHost();
		// There are three tabs: the goods list is the first tab's screen and the "me" screen is
		// the third's.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("找货物", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.ft_tv)).getText());
		assertEquals("我的", ((TextView) tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.ft_tv)).getText());
		assertTrue(main.getCurrentActivity() instanceof FindGoodsActivity);
		tabs.setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof WodeActivity);
		assertTrue(tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.ft_ic).isSelected());
		// The push tag is set asynchronously after the main screen opens, and the settings flag
		// turns "1" once that is done.
		waitFor(() -> "1".equals(KuaipipiSetting.getInstance().getValue(MainActivity.has_settag_jpush)));

		// The app posts the platform fix to the server, which stores it under the account id in
		// "locations".
		fix(23.13, 113.26);
		waitForStored("locations", "" + id);
		JsonObject location = stored().getAsJsonObject("locations").getAsJsonObject("" + id);
		assertEquals(23.13, location.get("lat").getAsDouble(), 1e-9);

		// The first back press only warns; the second, right after it, finishes the main screen.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backPressesFarApartOnlyWarn() throws Exception {
		MainActivity main = open(MainActivity.class);
		back(main);
		// Presses 1.6 seconds apart fall outside the quit window, so each press shows the warning
		// again and the screen stays open.
		Thread.sleep(1600);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	@Test
	public void meShowsOwnProfileAndItsLinksAndReloadsAfterEdit() throws Exception {
		int id = signup("13500000002", "secret1", 2);
		signedIn(id, 2, "13500000002");
		// the profile form as DriverProfileActivity posts it
		call("account_id=" + id + "&m=member&a=postdriverinfo", "name", "王师傅", "gender", "1", "jl", "6",
				"pvc", "广东", "city", "广州", "plait", "粤A12345", "sfz", "http://sinacloud.net/kuaipipi/doc/1", "portrait", "");
		// The status is set after the profile exists, because operatorSetsStatus edits that
		// driver's stored entry.
		operatorSetsStatus(id, 2);
		WodeActivity me = open(WodeActivity.class);
		waitFor(() -> "王师傅".equals(text(me, R.id.tv_name)));
		// Province and city are joined with no separator, and the driving years show as a double,
		// so "6" reads "6.0年驾龄".
		assertEquals("广东广州", text(me, R.id.tv_city));
		assertEquals("6.0年驾龄", text(me, R.id.tv_jl));
		click(me, R.id.tv_fav);
		assertEquals(FavGoodsActivity.class.getName(), nextStartedName(me));
		// The favourites link follows the account type: type 2 opens favourite goods and type 1
		// favourite vehicles. The type is set back to 2 before the test goes on.
		KuaipipiSetting.getInstance().setAccountType(1);
		click(me, R.id.tv_fav);
		assertEquals(FavVehicleList.class.getName(), nextStartedName(me));
		KuaipipiSetting.getInstance().setAccountType(2);
		click(me, R.id.tv_setting);
		assertEquals(SettingActivity.class.getName(), nextStartedName(me));

		click(me, R.id.ibtn_edit);
		Intent request = nextStarted(me);
		// The edit screen gets the current profile through the request intent, so its fields start
		// filled.
		ModifyDriverInfoActivity edit = open(ModifyDriverInfoActivity.class, request);
		assertEquals("粤A12345", text(edit, R.id.et_chepai));
		assertEquals("6", text(edit, R.id.et_jialing));
		type(edit, R.id.et_jialing, "9");
		click(edit, R.id.tv_city);
		((ChangeAddressDialog) ShadowDialog.getLatestDialog()).setAddress("湖南", "株洲");
		confirmRegion();
		click(edit, R.id.btn_submit);
		waitFor(edit::isFinishing);
		assertEquals("修改用户资料成功", ShadowToast.getTextOfLatestToast());
		// Handing the edit screen's result back makes the "me" screen load the profile again.
		shadowOf(me).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> "湖南株洲".equals(text(me, R.id.tv_city)));
		assertEquals("9.0年驾龄", text(me, R.id.tv_jl));
	}

	@Test
	public void editBeforeAnyProfileStartsEmptyAndSendsIdAndGender() throws Exception {
		int id = signup("13500000004", "secret1", 2);
		signedIn(id, 2, "13500000004");
		WodeActivity me = open(WodeActivity.class);
		click(me, R.id.ibtn_edit);
		Intent request = nextStarted(me);
		// With no profile posted yet, the request carries no "info" extra and the form starts
		// empty.
		assertFalse(request.hasExtra("info"));
		ModifyDriverInfoActivity edit = open(ModifyDriverInfoActivity.class, request);
		type(edit, R.id.et_name, "王师傅");
		type(edit, R.id.et_chepai, "粤A12345");
		type(edit, R.id.et_jialing, "6");
		type(edit, R.id.et_sfz, "440100199001011234");
		((RadioButton) edit.findViewById(R.id.rbtn_2)).setChecked(true);
		click(edit, R.id.tv_type);
		pick(0);
		click(edit, R.id.tv_city);
		confirmRegion();
		click(edit, R.id.tv_wheel_type);
		pick(0);
		click(edit, R.id.btn_submit);
		waitFor(edit::isFinishing);
		JsonObject stored = stored().getAsJsonObject("drivers").getAsJsonObject("" + id);
		assertEquals("440100199001011234", stored.get("sfz").getAsString());
		assertEquals(2, stored.get("gender").getAsInt());
	}

	@Test
	public void settingsLinksAndLogout() throws Exception {
		int id = signup("13500000003", "secret1", 2);
		signedIn(id, 2, "13500000003");
		// A stored "passed" value that logout must clear to an empty string.
		KuaipipiSetting.getInstance().setValue("passed", "2");
		// The main screen is open so that logout can be seen finishing it too.
		MainActivity main = open(MainActivity.class);
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.tv_value_1);
		assertEquals(FindPasswordActivity.class.getName(), nextStartedName(settings));
		click(settings, R.id.tv_about);
		Intent about = nextStarted(settings);
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());

		WebActivity web = open(WebActivity.class, about);
		assertEquals("关于我们", text(web, R.id.tv_title));
		assertEquals("http://www.company.example/aboutus",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// Logout opens the sign-in screen, finishes both settings and main, and resets the account
		// to id 0 and type 1.
		click(settings, R.id.tv_value_5);
		assertEquals(ConsignorSigninActivity.class.getName(), nextStartedName(settings));
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(0, KuaipipiSetting.getInstance().getAccountId());
		assertEquals(1, KuaipipiSetting.getInstance().getAccountType());
		assertEquals("", KuaipipiSetting.getInstance().getValue("passed"));
	}

	@Test
	public void webPageWithoutExtrasShowsNothing() {
		WebActivity web = open(WebActivity.class);
		// Without extras the page has an empty title and loads no URL.
		assertEquals("", text(web, R.id.tv_title));
		assertEquals(null, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		click(web, R.id.ibtn_back);
		assertTrue(web.isFinishing());
	}
}
