package main.kuaipipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shhzwl.main.R;

import java.util.ArrayList;

import main.kuaipipi.main.ConsignorProfileActivity;
import main.kuaipipi.photoview.SDK16;
import main.kuaipipi.wheeldialog.WheelView;
import main.kuaipipi.widget.BankCardListAdapter;
import main.kuaipipi.widget.RightVoiceView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WidgetsTest extends AppTestBase {

	/**
	 * Builds a gesture from one down time: a down, two moves split at the midpoint when the finger
	 * travels, then an up at start + millis. millis sets the drag's speed. For example, 2000 ms
	 * over two items is a slow drag that shouldn't fling.
	 */
	private static void touch(View view, float fromY, float toY, long millis) {
		long start = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// A tap (fromY equal to toY) sends only down and up.
		if (fromY != toY) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis / 2, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_MOVE, x, toY, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP, x, toY, 0));
		// Idling runs what the touch handling posted, so the wheels have settled before a test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void regionWheelsScrollTapAndConfirm() {
		ConsignorProfileActivity screen = open(ConsignorProfileActivity.class);
		click(screen, R.id.tv_city);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		WheelView province = dialog.findViewById(R.id.wv_province);
		WheelView city = dialog.findViewById(R.id.wv_city);
		assertEquals(18, province.getCurrentItem());
		// Five rows fill the wheel, so height / 5 is one row. A move from row 4 to row 2 drags two
		// rows up.
		int item = province.getHeight() / 5;
		assertTrue(item > 0);
		// a slow drag of two items up moves two provinces on, and the cities follow
		touch(province, item * 4, item * 2, 2000);
		// 18 + 2 = 20.
		assertEquals(20, province.getCurrentItem());
		// A new province resets the city wheel to its first item.
		assertEquals(0, city.getCurrentItem());
		// a tap on the item below the centre selects it
		touch(city, item * 3.5f, item * 3.5f, 50);
		// y = 3.5 rows is the middle of row 3, one below the centre row 2, so the city moves from
		// 0 to 1.
		assertEquals(1, city.getCurrentItem());
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Confirming writes the city as the text and the province as the tag.
		assertEquals("三亚", text(screen, R.id.tv_city));
		assertEquals("海南", screen.findViewById(R.id.tv_city).getTag());
	}

	@Test
	public void voiceBubbleWidthAndLabelFollowDuration() {
		Context context = RuntimeEnvironment.getApplication();
		RightVoiceView voice = new RightVoiceView(context);
		TextView label = voice.findViewById(R.id.tv_title);
		// 150 dp in pixels with the usual +0.5 rounding. A 30 s duration gives half of it and 60 s
		// the whole width.
		int full = (int) (150 * context.getResources().getDisplayMetrics().density + 0.5f);
		voice.setVoiceDuration(30);
		assertEquals(full / 2, label.getMaxWidth());
		// The label is the seconds followed by '.
		assertEquals("30'", label.getText().toString());
		voice.setVoiceDuration(60);
		assertEquals(full, label.getMaxWidth());
		assertEquals("60'", label.getText().toString());
	}

	/**
	 * Every card has the same number; only bank and card_type vary.
	 */
	private static JsonObject card(String bank, int type) {
		JsonObject card = new JsonObject();
		card.addProperty("bank", bank);
		card.addProperty("card_no", "6222");
		card.addProperty("card_type", type);
		return card;
	}

	@Test
	public void bankCardRowsTakeTheBanksBackground() {
		ArrayList<JsonObject> cards = new ArrayList<JsonObject>();
		cards.add(card("建设银行", 2));
		cards.add(card("招商银行", 1));
		BankCardListAdapter adapter = new BankCardListAdapter(open(ConsignorProfileActivity.class), cards);
		View row = adapter.getView(0, null, null);
		// card_type 2 shows as 信用卡 and 1 as 储蓄卡.
		assertEquals("信用卡", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		// A known bank gets its own drawable; getCreatedFromResId reveals which resource made it.
		assertEquals(R.drawable.img_my_bank_card_bank_for_economic_construction,
				shadowOf(row.findViewById(R.id.layout_bg).getBackground()).getCreatedFromResId());
		// another bank, bound into that reused row, gets the row layout's own background
		int own = ((ColorDrawable) adapter.getView(1, null, null).findViewById(R.id.layout_bg).getBackground()).getColor();
		// Passing the first row as convertView checks that binding replaces the previous bank's
		// drawable instead of keeping it.
		row = adapter.getView(1, row, null);
		assertEquals("储蓄卡", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		assertEquals(own, ((ColorDrawable) row.findViewById(R.id.layout_bg).getBackground()).getColor());
	}

	@Test
	public void postOnAnimationRunsOnTheNextFrame() {
		// A one-element array lets the lambda set a flag, which a captured local can't be.
		boolean[] ran = new boolean[1];
		View shown = open(ConsignorProfileActivity.class).findViewById(R.id.image);
		SDK16.postOnAnimation(shown, () -> ran[0] = true);
		// 20 ms of looper time covers one frame, about 16 ms at 60 Hz, so the posted action must
		// have run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		assertTrue(ran[0]);
	}
}
