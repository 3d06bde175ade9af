/*
 * Pins which screen the splash opens and when. After a fresh install it goes to consignor sign-in;
 * otherwise the account type and the passed setting decide. Each afterSplash call opens a new
 * LoadingActivity on the settings as they stand, so the steps in one test build on each other.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import main.kuaipipi.main.ConsignorSigninActivity;
import main.kuaipipi.main.DriverSigninActivity;
import main.kuaipipi.main.LoadingActivity;
import main.kuaipipi.main.MainActivity;
import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;

public class StartTest extends AppTestBase {

	private String afterSplash() {
		LoadingActivity splash = open(LoadingActivity.class);
		// Nothing may start within 1400 ms, and something must have started by 1600 ms, which
		// bounds the splash delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void newInstallOpensConsignorSigninAfterSplash() {
		assertEquals(ConsignorSigninActivity.class.getName(), afterSplash());
	}

	@Test
	public void splashRoutesByAccountTypeAndPassed() {
		KuaipipiSetting.getInstance().setAccountType(2);
		assertEquals(DriverSigninActivity.class.getName(), afterSplash());
		// With type 2, passed set to "2" sends the driver to MainActivity instead of sign-in.
		KuaipipiSetting.getInstance().setValue("passed", "2");
		assertEquals(MainActivity.class.getName(), afterSplash());
		// passed is still "2" from above, so this doesn't show whether type 1 depends on it.
		KuaipipiSetting.getInstance().setAccountType(1);
		assertEquals(MainActivity.class.getName(), afterSplash());
	}
}
