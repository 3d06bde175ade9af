/*
 * Tests the driver and consignor profile and verification forms against the test server. Each test
 * signs up an account, fills a form with type, click, pick, confirmRegion and pickPhoto, and
 * submits it. It then checks two things: which screen was started next, and the JSON the server
 * stored under "drivers" or "consignors" for that account id. Validation order is tested by
 * submitting again after each missing field and reading the latest toast. Review status set with
 * operatorSetsStatus decides where VerifyResultActivity and LoadingActivity send the user. Photo
 * URLs must begin with FILE_URL, and the rest of the URL keys an entry under "files".
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.time.Duration;

import main.kuaipipi.main.ConsignorProfileActivity;
import main.kuaipipi.main.DriverInfoActivity;
import main.kuaipipi.main.DriverProfileActivity;
import main.kuaipipi.main.LoadingActivity;
import main.kuaipipi.main.MainActivity;
import main.kuaipipi.main.ModifyDriverInfoActivity;
import main.kuaipipi.main.VerifyBankCardActivity;
import main.kuaipipi.main.VerifyCetificationActivity;
import main.kuaipipi.main.VerifyResultActivity;
import main.kuaipipi.util.KuaipipiSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	/**
	 * Every stored photo URL is expected to begin with this prefix; stripping it leaves the key of
	 * the upload under "files".
	 */
	private static final String FILE_URL = "http://sinacloud.net/kuaipipi/doc/";

	/**
	 * Signs up a driver (account type 2), marks that account as signed in, and returns its id.
	 */
	private int driver(String mobile) throws Exception {
		int id = signup(mobile, "secret1", 2);
		signedIn(id, 2, mobile);
		return id;
	}

	@Test
	public void driverProfileIsSubmittedForReview() throws Exception {
		int id = driver("13600000001");
		DriverProfileActivity screen = open(DriverProfileActivity.class);
		assertEquals("司机资料完善", text(screen, R.id.tv_title));
		// An empty form is refused with the generic required-fields toast.
		click(screen, R.id.tv_submit);
		assertEquals("请填写必要信息", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_name, "王师傅");
		((RadioButton) screen.findViewById(R.id.rbtn_2)).setChecked(true);
		type(screen, R.id.et_jialing, "6");
		type(screen, R.id.et_1, "粤A12345");
		type(screen, R.id.et_2, "8");
		type(screen, R.id.et_3_1, "4.2");
		type(screen, R.id.et_3_2, "2");
		type(screen, R.id.et_3_3, "1.8");
		click(screen, R.id.tv_vehicle_type);
		// pick returns the label it chose, and the view's tag holds the vehicle type code: index 1
		// gives code 2, which is stored as "2".
		assertEquals("平板车", pick(1));
		assertEquals(2, screen.findViewById(R.id.tv_vehicle_type).getTag());
		click(screen, R.id.tv_city);
		// Each confirmRegion accepts the same region, so tv_city shows 广州, the route field shows
		// 广东/广州, and pvc is stored as 广东.
		confirmRegion();
		click(screen, R.id.tv_from_city);
		confirmRegion();
		click(screen, R.id.tv_to_city);
		confirmRegion();
		assertEquals("广州", text(screen, R.id.tv_city));
		assertEquals("广东/广州", text(screen, R.id.tv_from_city));
		ImageView portrait = screen.findViewById(R.id.image);
		pickPhoto(screen, R.id.image, true, portrait);
		for (int photo : new int[] { R.id.image_sfz, R.id.image_jsz, R.id.image_xsz, R.id.image_vehicle }) {
			pickPhoto(screen, photo, false, screen.findViewById(photo));
		}
		ImageView sfz = screen.findViewById(R.id.image_sfz);
		// The document image loads after the pick, so its drawable is awaited before submitting.
		waitFor(() -> sfz.getDrawable() != null);
		click(screen, R.id.tv_submit);
		Intent next = nextStarted(screen);
		assertEquals(VerifyResultActivity.class.getName(), next.getComponent().getClassName());
		// Status "1" is the value VerifyResultActivity shows as 审核中... in SigninTest; the stored
		// record holds the same status, 1.
		assertEquals("1", next.getStringExtra("status"));

		JsonObject stored = stored().getAsJsonObject("drivers").getAsJsonObject("" + id);
		assertEquals(1, stored.get("status").getAsInt());
		assertEquals(2, stored.get("gender").getAsInt());
		assertEquals("13600000001", stored.get("mobile").getAsString());
		assertEquals("广东", stored.get("pvc").getAsString());
		assertEquals("2", stored.get("vehicle_type").getAsString());
		// The portrait view's tag carries the uploaded URL, and the server must have stored
		// exactly that URL.
		assertEquals(portrait.getTag(), stored.get("portrait").getAsString());
		assertTrue(stored.get("portrait").getAsString().startsWith(FILE_URL));
		// Stripping the prefix gives the upload key, which must also exist as an uploaded file.
		String key = stored.get("sfz").getAsString().substring(FILE_URL.length());
		assertTrue(stored().getAsJsonObject("files").has(key));
	}

	@Test
	public void consignorProfileOpensTabs() throws Exception {
		int id = signup("13600000002", "secret1", 1);
		signedIn(id, 1, "13600000002");
		ConsignorProfileActivity screen = open(ConsignorProfileActivity.class,
				intent(ConsignorProfileActivity.class, "mobile", "13600000002"));
		assertEquals("13600000002", text(screen, R.id.et_mobile));
		type(screen, R.id.et_name, "李老板");
		click(screen, R.id.tv_city);
		confirmRegion();
		pickPhoto(screen, R.id.image, true, screen.findViewById(R.id.image));
		click(screen, R.id.tv_submit);
		assertEquals(MainActivity.class.getName(), nextStartedName(screen));
		// Besides opening the tabs, submitting records passed "1" in the local settings.
		assertEquals("1", KuaipipiSetting.getInstance().getValue("passed"));
		JsonObject stored = stored().getAsJsonObject("consignors").getAsJsonObject("" + id);
		assertEquals("李老板", stored.get("name").getAsString());
		// No gender button is touched here, so the stored gender is 1.
		assertEquals(1, stored.get("gender").getAsInt());
		assertEquals("广州", stored.get("city").getAsString());
		assertTrue(stored.get("portrait").getAsString().startsWith(FILE_URL));

		// A second submit with nothing filled in still goes through and overwrites the record: pvc
		// and portrait, set a moment ago, become "".
		ConsignorProfileActivity bare = open(ConsignorProfileActivity.class);
		click(bare, R.id.tv_submit);
		nextStarted(bare);
		stored = stored().getAsJsonObject("consignors").getAsJsonObject("" + id);
		assertEquals("", stored.get("pvc").getAsString());
		assertEquals("", stored.get("portrait").getAsString());
	}

	@Test
	public void reviewResultFromServer() throws Exception {
		int id = driver("13600000003");
		call("account_id=" + id + "&m=member&a=postdriverinfo", "name", "王师傅");
		// Status 0 is a refusal; the result screen then offers 重新编辑, which leads to
		// DriverInfoActivity.
		operatorSetsStatus(id, 0);
		VerifyResultActivity refused = open(VerifyResultActivity.class);
		// The refused state comes from the server after the screen opens, so the button text is
		// awaited.
		waitFor(() -> "重新编辑".equals(text(refused, R.id.btn_submit)));
		click(refused, R.id.btn_submit);
		assertEquals(DriverInfoActivity.class.getName(), nextStartedName(refused));

		// re-submitted as VerifyCetificationActivity posts it; passed while the card step is open
		call("account_id=" + id + "&m=member&a=postdriverinfo", "member_id", "" + id, "name", "王师傅");
		VerifyBankCardActivity card = open(VerifyBankCardActivity.class);
		// The status changes to 2 after the card screen is already open, so the result screen has
		// to read a fresh status.
		operatorSetsStatus(id, 2);
		type(card, R.id.et_chikaren, "王师傅");
		type(card, R.id.et_card_no, "6222000011112222");
		click(card, R.id.btn_submit);
		// The result screen is opened with the intent the card screen started, and its title is
		// awaited until the loaded status shows it passed.
		VerifyResultActivity passed = open(VerifyResultActivity.class, nextStarted(card));
		waitFor(() -> "审核通过".equals(text(passed, R.id.tv_title)));
		assertEquals("恭喜您！审核通过！", text(passed, R.id.tv_status));
		click(passed, R.id.btn_submit);
		assertEquals(MainActivity.class.getName(), nextStartedName(passed));
		// a relaunch goes straight to the tabs
		LoadingActivity splash = open(LoadingActivity.class);
		// The main looper is idled 1600 ms so the splash screen's timed hand-off runs before the
		// next started screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(MainActivity.class.getName(), nextStartedName(splash));
	}

	@Test
	public void identityIsSubmittedAgain() throws Exception {
		int id = driver("13600000004");
		DriverInfoActivity info = open(DriverInfoActivity.class);
		click(info, R.id.btn_submit);
		// The checks fire in a fixed order: required fields, service type, portrait, city, then
		// vehicle model. Each submit below fills only the field the last toast asked for.
		assertEquals("请填写必要信息", ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_name, "王师傅");
		type(info, R.id.et_chepai, "粤A12345");
		type(info, R.id.et_jialing, "6");
		type(info, R.id.et_sfz, "440100199001011234");
		click(info, R.id.btn_submit);
		assertEquals("请选择车辆服务类型", ShadowToast.getTextOfLatestToast());
		click(info, R.id.tv_type);
		// Index 0 is stored as service_type 1, one more than the index.
		assertEquals("爱心专车", pick(0));
		click(info, R.id.btn_submit);
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		pickPhoto(info, R.id.image, true, info.findViewById(R.id.image));
		click(info, R.id.btn_submit);
		assertEquals("请选择当前所在城市", ShadowToast.getTextOfLatestToast());
		click(info, R.id.tv_city);
		confirmRegion();
		click(info, R.id.btn_submit);
		assertEquals("请选择车辆车型", ShadowToast.getTextOfLatestToast());
		click(info, R.id.tv_wheel_type);
		// Index 2 is stored as wheel_type 3, the same index-plus-one mapping.
		assertEquals("七座商务车", pick(2));
		click(info, R.id.tv_political);
		// Index 2 of the political list is stored as 党员.
		pick(2);
		click(info, R.id.tv_education);
		pick(4);
		click(info, R.id.btn_submit);
		Intent next = nextStarted(info);
		assertEquals(VerifyCetificationActivity.class.getName(), next.getComponent().getClassName());

		VerifyCetificationActivity papers = open(VerifyCetificationActivity.class, next);
		click(papers, R.id.btn_submit);
		// The certification step refuses to continue until every slot holds a photo.
		assertEquals("证件未全部上传", ShadowToast.getTextOfLatestToast());
		// a slot left without a photo gets none of the next one's
		click(papers, R.id.tv_sfz);
		pick(0);
		// The chooser started the photo activity for a result. This line takes that start, and the
		// next line drains the same start from the plain started queue so later nextStarted calls
		// don't see it. The cancelled result then leaves tv_sfz without a photo.
		Intent cancelled = shadowOf(papers).getNextStartedActivityForResult().intent;
		shadowOf(papers).getNextStartedActivity();
		shadowOf(papers).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		pickPhoto(papers, R.id.tv_xsz, false, papers.findViewById(R.id.tv_xsz));
		// Filling tv_xsz must not fill the cancelled tv_sfz slot as well; its tag stays null.
		assertEquals(null, papers.findViewById(R.id.tv_sfz).getTag());
		for (int slot : new int[] { R.id.tv_sfz, R.id.tv_jsz }) {
			pickPhoto(papers, slot, false, papers.findViewById(slot));
		}
		click(papers, R.id.btn_submit);
		assertEquals(VerifyBankCardActivity.class.getName(), nextStartedName(papers));

		VerifyBankCardActivity card = open(VerifyBankCardActivity.class);
		type(card, R.id.et_chikaren, "王师傅");
		type(card, R.id.et_card_no, "6222000011112222");
		click(card, R.id.btn_submit);
		assertEquals(VerifyResultActivity.class.getName(), nextStartedName(card));
		// After the card is saved, the local settings record bankcard "1".
		assertEquals("1", KuaipipiSetting.getInstance().getValue("bankcard"));

		JsonObject stored = stored().getAsJsonObject("drivers").getAsJsonObject("" + id);
		// No gender button is touched on this form, so the stored gender is 1.
		assertEquals(1, stored.get("gender").getAsInt());
		assertEquals(1, stored.get("service_type").getAsInt());
		assertEquals(3, stored.get("wheel_type").getAsInt());
		assertEquals("党员", stored.get("political").getAsString());
		assertEquals("广东", stored.get("province").getAsString());
		// The slot's tag is the uploaded URL, and it is stored as sfz_photo.
		assertEquals(papers.findViewById(R.id.tv_sfz).getTag(), stored.get("sfz_photo").getAsString());
		assertTrue(stored.get("photo").getAsString().startsWith(FILE_URL));
		assertTrue(stored.get("jsz_photo").getAsString().startsWith(FILE_URL));
		// The card is stored as the first entry of the "cards" array.
		assertEquals("6222000011112222", stored().getAsJsonArray("cards").get(0).getAsJsonObject().get("card_no").getAsString());
	}

	@Test
	public void driverInfoIsEdited() throws Exception {
		int id = driver("13600000005");
		// Seeds the driver record directly: gender "f", wheel_type 3 and service_type 2. The
		// server's getmyinfo reply is then passed to the edit screen as the "info" extra.
		call("account_id=" + id + "&m=wheel&a=updatedriverinfo", "member_id", "" + id, "name", "王师傅", "seniority", "6",
				"sfz", "440100199001011234", "city", "深圳", "province", "广东", "plate", "粤A12345", "wheel_type", "3",
				"service_type", "2", "political", "党员", "photo", "", "gender", "f");
		String info = call("account_id=" + id + "&m=member&a=getmyinfo&account_type=2").toString();
		ModifyDriverInfoActivity screen = open(ModifyDriverInfoActivity.class,
				intent(ModifyDriverInfoActivity.class, "info", info));
		assertEquals("王师傅", text(screen, R.id.et_name));
		// The stored codes show the same labels the index-plus-one picks produced elsewhere:
		// wheel_type 3 is 七座商务车 and service_type 2 is 救护车.
		assertEquals("七座商务车", text(screen, R.id.tv_wheel_type));
		assertEquals("救护车", text(screen, R.id.tv_type));
		assertEquals("党员", text(screen, R.id.tv_political));
		// The ID number can't be changed while editing.
		assertFalse(screen.findViewById(R.id.et_sfz).isEnabled());
		// Gender "f" shows as rbtn_2 checked and is saved back as 2.
		assertTrue(((RadioButton) screen.findViewById(R.id.rbtn_2)).isChecked());
		type(screen, R.id.et_name, "");
		click(screen, R.id.btn_submit);
		assertEquals("请填写必要信息", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_name, "王大师傅");
		click(screen, R.id.tv_city);
		confirmRegion();
		pickPhoto(screen, R.id.image, true, screen.findViewById(R.id.image));
		click(screen, R.id.btn_submit);
		// The save finishes asynchronously, so the test waits for the screen to finish and then
		// expects RESULT_OK.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The edited service type "2" is also copied into the local settings.
		assertEquals("2", KuaipipiSetting.getInstance().getServiceType());
		JsonObject stored = stored().getAsJsonObject("drivers").getAsJsonObject("" + id);
		assertEquals("王大师傅", stored.get("name").getAsString());
		assertEquals(2, stored.get("gender").getAsInt());
		assertEquals("广州", stored.get("city").getAsString());
		assertEquals(screen.findViewById(R.id.image).getTag(), stored.get("photo").getAsString());
		assertTrue(stored.get("photo").getAsString().startsWith(FILE_URL));
	}
}
