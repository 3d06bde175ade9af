/*
 * Tests the sign-in screens for drivers and consignors. The signin helper opens a screen, types
 * the account and password, and submits. Each test then reads the next started screen and the
 * stored account fields to see where the account was routed: the profile form, the review result
 * for a given status, or the main tabs. Failure toasts and the links between the screens are
 * covered too.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.shhzwl.main.R;

import main.kuaipipi.main.ConsignorProfileActivity;
import main.kuaipipi.main.ConsignorSigninActivity;
import main.kuaipipi.main.DriverProfileActivity;
import main.kuaipipi.main.DriverSignUpActivity;
import main.kuaipipi.main.DriverSigninActivity;
import main.kuaipipi.main.FindPasswordActivity;
import main.kuaipipi.main.MainActivity;
import main.kuaipipi.main.VerifyResultActivity;
import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SigninTest extends AppTestBase {

	/**
	 * The type bound means ConsignorSigninActivity is a subclass of DriverSigninActivity, so one
	 * helper serves both screens.
	 */
	private <T extends DriverSigninActivity> T signin(Class<T> type, String account, String password) {
		T screen = open(type);
		type(screen, R.id.et_username, account);
		type(screen, R.id.et_password, password);
		click(screen, R.id.btn_submit);
		return screen;
	}

	@Test
	public void driverSignsInToProfileForm() throws Exception {
		int id = signup("13800000001", "secret1", 2);
		DriverSigninActivity screen = signin(DriverSigninActivity.class, "13800000001", "secret1");
		// A driver with no profile goes to the profile form. Sign-in also stores the id, type 2,
		// the account and a non-empty token.
		assertEquals(DriverProfileActivity.class.getName(), nextStartedName(screen));
		assertEquals(id, KuaipipiSetting.getInstance().getAccountId());
		assertEquals(2, KuaipipiSetting.getInstance().getAccountType());
		assertEquals("13800000001", KuaipipiSetting.getInstance().getAccount());
		assertFalse(KuaipipiSetting.getInstance().getToken().isEmpty());
	}

	@Test
	public void driverRoutesByReviewStatus() throws Exception {
		int id = signup("13800000003", "secret1", 2);
		signedIn(id, 2, "13800000003");
		// Posting the driver info sets review status 1, so sign-in routes to the result screen
		// with status "1".
		call("account_id=" + id + "&m=member&a=postdriverinfo", "name", "王师傅");
		DriverSigninActivity screen = signin(DriverSigninActivity.class, "13800000003", "secret1");
		Intent review = nextStarted(screen);
		assertEquals(VerifyResultActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("1", review.getStringExtra("status"));
		// the status comes with the extra: the result screen asks nothing more
		api.stop();
		VerifyResultActivity result = open(VerifyResultActivity.class, review);
		// The server is stopped, so 审核中... can only come from the status extra.
		assertEquals("审核中...", text(result, R.id.tv_status));

		// Status 2 routes straight to the tabs and stores passed "2".
		operatorSetsStatus(id, 2);
		screen = signin(DriverSigninActivity.class, "13800000003", "secret1");
		assertEquals(MainActivity.class.getName(), nextStartedName(screen));
		assertEquals("2", KuaipipiSetting.getInstance().getValue("passed"));

		operatorSetsStatus(id, 0);
		screen = signin(DriverSigninActivity.class, "13800000003", "secret1");
		// Status 0 again opens the result screen, this time with "0".
		assertEquals("0", nextStarted(screen).getStringExtra("status"));
	}

	@Test
	public void failuresShowToasts() throws Exception {
		signup("13800000002", "secret1", 2);
		signin(DriverSigninActivity.class, "13800000002", "");
		// A missing password is refused with a toast before any request is made.
		assertEquals("请填写用户名或密码", ShadowToast.getTextOfLatestToast());
		signin(DriverSigninActivity.class, "13800000002", "wrong");
		// The server's rejection arrives asynchronously, so the toast is awaited.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
		// a driver account is no consignor account
		signin(ConsignorSigninActivity.class, "13800000002", "secret1");
		// This toast has the same text as the previous one, so the toast count of 3 is what shows
		// the new attempt has been answered.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
		// no server: the request hands on "", and the screen says it failed
		api.stop();
		signin(DriverSigninActivity.class, "13800000002", "secret1");
		// The fourth toast carries the 登录失败: prefix and nothing after it.
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("登录失败:", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signinLinks() {
		DriverSigninActivity driver = open(DriverSigninActivity.class);
		click(driver, R.id.btn_reg);
		assertEquals(DriverSignUpActivity.class.getName(), nextStartedName(driver));
		click(driver, R.id.tv_findpassword);
		assertEquals(FindPasswordActivity.class.getName(), nextStartedName(driver));
		click(driver, R.id.tv_consignor_signin);
		assertEquals(ConsignorSigninActivity.class.getName(), nextStartedName(driver));

		ConsignorSigninActivity consignor = open(ConsignorSigninActivity.class);
		// The consignor screen hides registration, and tv_consignor_signin switches between the
		// two sign-in screens.
		assertEquals(View.GONE, consignor.findViewById(R.id.btn_reg).getVisibility());
		click(consignor, R.id.tv_findpassword);
		assertEquals(FindPasswordActivity.class.getName(), nextStartedName(consignor));
		click(consignor, R.id.tv_consignor_signin);
		assertEquals(DriverSigninActivity.class.getName(), nextStartedName(consignor));
	}

	@Test
	public void consignorSignsInToProfileThenStraightToTabs() throws Exception {
		int id = signup("13900000001", "secret1", 1);
		ConsignorSigninActivity screen = signin(ConsignorSigninActivity.class, "13900000001", "secret1");
		Intent profile = nextStarted(screen);
		assertEquals(ConsignorProfileActivity.class.getName(), profile.getComponent().getClassName());
		// A consignor with no profile goes to the profile form, the mobile is passed on in the
		// intent, and passed stays "".
		assertEquals("13900000001", profile.getStringExtra("mobile"));
		assertEquals(id, KuaipipiSetting.getInstance().getAccountId());
		assertEquals(1, KuaipipiSetting.getInstance().getAccountType());
		assertEquals("", KuaipipiSetting.getInstance().getValue("passed"));

		// Once consignor info exists, sign-in goes to the tabs, stores passed "1" and finishes the
		// sign-in screen.
		call("account_id=" + id + "&m=member&a=postconsignorinfo", "name", "李老板", "mobile", "13900000001");
		screen = signin(ConsignorSigninActivity.class, "13900000001", "secret1");
		assertEquals(MainActivity.class.getName(), nextStartedName(screen));
		assertEquals("1", KuaipipiSetting.getInstance().getValue("passed"));
		assertEquals(true, screen.isFinishing());
	}
}
