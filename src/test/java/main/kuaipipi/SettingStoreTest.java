/*
 * Checks what KuaipipiSetting keeps on disk by clearing its static singleton and building it
 * again, which acts as a process restart. Account fields survive a restart, and logout brings back
 * the defaults. Problems are kept per account id, with at most one entry per target.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingStoreTest extends AppTestBase {

	/**
	 * Both statics are cleared so init builds a fresh instance, which can only hold what was
	 * persisted.
	 */
	private static KuaipipiSetting restart() throws Exception {
		resetStatic(KuaipipiSetting.class, "bInited", false);
		resetStatic(KuaipipiSetting.class, "instance", null);
		KuaipipiSetting.init(RuntimeEnvironment.getApplication());
		return KuaipipiSetting.getInstance();
	}

	@Test
	public void accountSurvivesRestartAndLogoutResetsIt() throws Exception {
		KuaipipiSetting setting = KuaipipiSetting.getInstance();
		setting.setAccountId(42);
		setting.setAccountType(2);
		setting.setToken("t0k");
		setting.setAccount("13000000001");
		setting.setServiceType("2");
		setting.setValue("passed", "2");
		setting = restart();
		assertEquals(42, setting.getAccountId());
		assertEquals(2, setting.getAccountType());
		assertEquals("t0k", setting.getToken());
		assertEquals("13000000001", setting.getAccount());
		assertEquals("2", setting.getServiceType());

		// After logout and a restart the defaults return: account id 0, type 1, account null, and
		// passed and token both "".
		setting.logout();
		setting = restart();
		assertEquals(0, setting.getAccountId());
		assertEquals(1, setting.getAccountType());
		assertNull(setting.getAccount());
		assertEquals("", setting.getValue("passed"));
		assertEquals("", setting.getToken());
	}

	@Test
	public void problemsAreKeptPerAccountAndReplacedByTarget() throws Exception {
		KuaipipiSetting setting = KuaipipiSetting.getInstance();
		setting.setAccountId(1);
		setting.addProblem(problem("张医生", "头疼"));
		setting.addProblem(problem("李医生", "咳嗽"));
		// A third problem for a target that is already listed replaces that entry in its own
		// place. The count stays 2, and index 0 now holds the latest text.
		setting.addProblem(problem("张医生", "发烧"));
		assertEquals(2, setting.getProblemList().size());
		assertEquals("发烧", setting.getProblemList().get(0).get("text").getAsString());
		setting.setAccountId(2);
		// Account 2 sees none of account 1's problems.
		assertEquals(0, setting.getProblemList().size());
		setting = restart();
		setting.setAccountId(1);
		// After the restart, account 1's list comes back in the same order.
		assertEquals("李医生", setting.getProblemList().get(1).get("target").getAsString());
	}
}
