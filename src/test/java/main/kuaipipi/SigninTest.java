package main.kuaipipi;

import static org.junit.Assert.assertEquals;

import com.shhzwl.main.R;

import main.kuaipipi.main.DriverProfileActivity;
import main.kuaipipi.main.DriverSigninActivity;
import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SigninTest extends AppTestBase {

	@Test
	public void driverSignsInToProfileForm() throws Exception {
		int id = signup("13800000001", "secret1", 2);
		DriverSigninActivity screen = open(DriverSigninActivity.class);
		type(screen, R.id.et_username, "13800000001");
		type(screen, R.id.et_password, "secret1");
		click(screen, R.id.btn_submit);
		assertEquals(DriverProfileActivity.class.getName(), nextStartedName(screen));
		assertEquals(id, KuaipipiSetting.getInstance().getAccountId());
		assertEquals(2, KuaipipiSetting.getInstance().getAccountType());
	}

	@Test
	public void badPasswordShowsFailure() throws Exception {
		signup("13800000002", "secret1", 2);
		DriverSigninActivity screen = open(DriverSigninActivity.class);
		type(screen, R.id.et_username, "13800000002");
		type(screen, R.id.et_password, "wrong");
		click(screen, R.id.btn_submit);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
	}
}
