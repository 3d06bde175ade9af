/*
 * Drives the driver sign-up and password-reset screens through their fields and buttons. Each
 * input check is confirmed by the latest toast. A good submission is confirmed by the started
 * intent, the stored accounts and KuaipipiSetting. A code can only be read after the mobile is
 * typed and the verification button is clicked, and the tests reuse that code on the same screen.
 * Failed checks are shown to store nothing.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import main.kuaipipi.main.DriverProfileActivity;
import main.kuaipipi.main.DriverSignUpActivity;
import main.kuaipipi.main.FindPasswordActivity;
import main.kuaipipi.util.KuaipipiSetting;
import main.kuaipipi.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTestBase {

	/**
	 * Waits until holder's tag is non-null and non-empty after the tv_yanzhengma click, then
	 * returns that tag as the code. Sign-up passes the et_code field as holder, while reset passes
	 * tv_yanzhengma itself, so the two screens keep the code on different views.
	 */
	private String smsCode(android.app.Activity screen, android.view.View holder) {
		click(screen, R.id.tv_yanzhengma);
		waitFor(() -> holder.getTag() != null && !"".equals(holder.getTag()));
		return holder.getTag().toString();
	}

	/**
	 * All four fields are typed before each submit, so every call replaces the earlier values. The
	 * tests change one argument at a time to reach one check.
	 */
	private void fill(DriverSignUpActivity screen, String mobile, String code, String pwd, String confirm) {
		type(screen, R.id.et_username, mobile);
		type(screen, R.id.et_code, code);
		type(screen, R.id.et_newpassword, pwd);
		type(screen, R.id.et_confirmnewpassword, confirm);
		click(screen, R.id.btn_submit);
	}

	@Test
	public void driverSignsUpWithSmsCode() throws Exception {
		DriverSignUpActivity screen = open(DriverSignUpActivity.class);
		type(screen, R.id.et_username, "13700000001");
		String code = smsCode(screen, screen.findViewById(R.id.et_code));
		// The form is submitted only after the code button's label begins with 剩余.
		waitFor(() -> text(screen, R.id.tv_yanzhengma).startsWith("剩余"));
		fill(screen, "13700000001", code, "secret1", "secret1");
		Intent next = nextStarted(screen);
		assertEquals(DriverProfileActivity.class.getName(), next.getComponent().getClassName());
		// The account is looked up under the id the app saved in KuaipipiSetting, so this also
		// checks that the kept id is the stored key.
		JsonObject account = stored().getAsJsonObject("accounts").getAsJsonObject("" + KuaipipiSetting.getInstance().getAccountId());
		assertEquals("13700000001", account.get("account").getAsString());
		// Type 2 is the driver type, the one getAccountType must report below.
		assertEquals("2", account.get("account_type").getAsString());
		// The stored password is the lower-case MD5 hex of the typed text, never the text itself.
		assertEquals(MD5Util.getMD5String("secret1").toLowerCase(), account.get("pwd").getAsString());
		assertEquals(account.get("token").getAsString(), KuaipipiSetting.getInstance().getToken());
		assertEquals(2, KuaipipiSetting.getInstance().getAccountType());

		// the mobile that the profile form sends next
		assertEquals("13700000001", KuaipipiSetting.getInstance().getAccount());
	}

	@Test
	public void signupChecksInOrder() throws Exception {
		DriverSignUpActivity screen = open(DriverSignUpActivity.class);
		type(screen, R.id.et_username, "1370000");
		// The toast is asserted at once, without waitFor, so the 7-digit mobile is refused on the
		// screen itself.
		click(screen, R.id.tv_yanzhengma);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// An empty code is refused before any code comparison.
		fill(screen, "13700000002", "", "secret1", "secret1");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// No code was obtained on this screen, so any typed code fails the comparison.
		fill(screen, "13700000002", "1234", "secret1", "secret1");
		assertEquals("验证码不一致", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_username, "13700000002");
		String code = smsCode(screen, screen.findViewById(R.id.et_code));
		// The password mismatch is only reported once the code matches. The toast text is compared
		// exactly as the screen shows it.
		fill(screen, "13700000002", code, "secret1", "secret2");
		assertEquals("请密码不一致", ShadowToast.getTextOfLatestToast());
		// A 5-character password fails the 6-character minimum only after both entries agree, so
		// length is checked last.
		fill(screen, "13700000002", code, "12345", "12345");
		assertEquals("密码不得少于6位", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions stored an account.
		assertTrue(stored().getAsJsonObject("accounts").entrySet().isEmpty());

		// a registered mobile gets no sign-up code
		signup("13700000003", "secret1", 2);
		// A new screen is opened, so the code read on the first screen plays no part here.
		DriverSignUpActivity again = open(DriverSignUpActivity.class);
		type(again, R.id.et_username, "13700000003");
		click(again, R.id.tv_yanzhengma);
		// The refusal arrives with the reply, so the test waits for the toast instead of asserting
		// at once.
		waitFor(() -> "获取验证码失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// With no code received, any typed code fails the comparison.
		fill(again, "13700000003", "2222", "secret1", "secret1");
		assertEquals("验证码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordIsReset() throws Exception {
		// The returned account id is the key used below to read the stored password.
		int id = signup("13700000004", "secret1", 2);
		FindPasswordActivity screen = open(FindPasswordActivity.class);
		assertEquals("重置密码", text(screen, R.id.tv_title));
		type(screen, R.id.et_username, "13700000004");
		String code = smsCode(screen, screen.findViewById(R.id.tv_yanzhengma));
		type(screen, R.id.et_newpassword, "newpass1");
		type(screen, R.id.et_confirmnewpassword, "newpass1");
		// A wrong code is refused at once, with no wait.
		type(screen, R.id.et_code, "0");
		click(screen, R.id.btn_submit);
		assertEquals("验证码有误，请确认！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_code, code);
		click(screen, R.id.btn_submit);
		// Success is known only from the toast that follows the reply; the screen then finishes.
		waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		// The reset stores the new password's lower-case MD5 on the same account id.
		assertEquals(MD5Util.getMD5String("newpass1").toLowerCase(),
				stored().getAsJsonObject("accounts").getAsJsonObject("" + id).get("pwd").getAsString());
	}

	@Test
	public void passwordResetChecks() throws Exception {
		FindPasswordActivity screen = open(FindPasswordActivity.class);
		// Empty fields are checked first.
		click(screen, R.id.btn_submit);
		assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_username, "13700000005");
		type(screen, R.id.et_code, "1");
		type(screen, R.id.et_newpassword, "newpass1");
		type(screen, R.id.et_confirmnewpassword, "newpass2");
		click(screen, R.id.btn_submit);
		// The mismatch is reported even though no code was ever requested, so this check runs
		// before the code comparison.
		assertEquals("请确认新密码是否一致", ShadowToast.getTextOfLatestToast());
		// an unknown account: the server refuses
		String code = smsCode(screen, screen.findViewById(R.id.tv_yanzhengma));
		type(screen, R.id.et_code, code);
		type(screen, R.id.et_confirmnewpassword, "newpass1");
		click(screen, R.id.btn_submit);
		// The server's message follows the 密码重置失败: prefix in the toast.
		waitFor(() -> "密码重置失败:账号不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
