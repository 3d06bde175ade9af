/*
 * Walks the add-card screen for a signed-in type 2 account through each refusal, in the order the
 * screen checks them: a short phone number, a missing code, a wrong code, a missing card number
 * and a missing card type, and ends with a saved card. The SMS code is read from the code field's
 * tag, where the screen keeps the received code, and the stored card is then checked in the
 * server's data.
 */
package main.kuaipipi;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import main.kuaipipi.main.AddBankCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BankCardTest extends AppTestBase {

	@Test
	public void cardIsAddedWithSmsCode() throws Exception {
		int id = signup("13000000002", "secret1", 2);
		signedIn(id, 2, "13000000002");
		AddBankCardActivity screen = open(AddBankCardActivity.class);
		assertEquals("添加银行卡", text(screen, R.id.tv_title));
		type(screen, R.id.et_mobile, "1300000");
		click(screen, R.id.tv_yanzhengma);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_mobile, "13000000002");
		click(screen, R.id.tv_yanzhengma);
		waitFor(() -> screen.findViewById(R.id.et_code).getTag() != null);
		String code = screen.findViewById(R.id.et_code).getTag().toString();
		click(screen, R.id.btn_submit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_code, "0");
		click(screen, R.id.btn_submit);
		assertEquals("验证码不一致", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_code, code);
		click(screen, R.id.btn_submit);
		assertEquals("银行卡号未输入", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_name, "王师傅");
		type(screen, R.id.et_no, "6222000011113333");
		click(screen, R.id.tv_bank);
		assertEquals("招商银行", pick(7));
		click(screen, R.id.btn_submit);
		assertEquals("请选择银行卡类型", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.tv_card_type);
		assertEquals("信用卡", pick(1));
		click(screen, R.id.btn_submit);
		waitFor(() -> "银行卡保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject card = stored().getAsJsonArray("cards").get(0).getAsJsonObject();
		assertEquals("招商银行", card.get("bank").getAsString());
		// The card type is stored as "2" after picking position 1, so the stored type is the list
		// position plus one.
		assertEquals("2", card.get("card_type").getAsString());
		assertEquals("" + id, card.get("member_id").getAsString());
		assertEquals("13000000002", card.get("mobile").getAsString());
	}
}
