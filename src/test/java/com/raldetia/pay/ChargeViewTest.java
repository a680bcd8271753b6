/*
 * Drives ChargeView the way the game does. open calls PayModeManager.showPayView with a fixed
 * order (id 7, price 6) and a payMode bit set, then builds the activity from the intent poker
 * recorded as started. Cells come from the grid's adapter and are tapped with performItemClick.
 * Engine calls are read back as text through TestHost.engineSince after a mark.
 */
package com.raldetia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import billing.PayService;

import com.tencent.tmgp.sxpoker.uc.TestHost;
import com.tencent.tmgp.sxpoker.uc.poker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargeViewTest {
	private poker app;

	@Before
	public void startPoker() throws Exception {
		app = TestHost.startPoker();
	}

	private ChargeView open(int payMode, String aliDiscount, String weixinDiscount) {
		PayModeManager.getInstance().showPayView(7, "老王", "金币", 6, payMode, aliDiscount, weixinDiscount);
		// getNextStartedActivity removes the intent it returns, so each open uses the intent its
		// own showPayView just started.
		return Robolectric.buildActivity(ChargeView.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View cell(ChargeView page, int position) {
		GridView grid = find(page.getWindow().getDecorView(), GridView.class);
		return grid.getAdapter().getView(position, null, grid);
	}

	private static void tap(ChargeView page, int position) {
		GridView grid = find(page.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(cell(page, position), position, 0);
	}

	private static String text(View view, int id) {
		TextView text = view.findViewById(id);
		// Hidden and missing views both read as null, which lets a case expect no badge text.
		return text == null || text.getVisibility() != View.VISIBLE ? null : text.getText().toString();
	}

	@Test
	public void pageShowsTheOrderAndOneCellPerEnabledMethod() {
		// 1|4|16 enables three methods, and the cells follow bit order: bit 1 gives the SMS cell,
		// bit 4 the phone-bill cell and bit 16 the alipay cell.
		ChargeView page = open(1 | 4 | 16, "", "");
		View root = page.getWindow().getDecorView();
		assertEquals("老王", text(root, ChargeView.NICK_NAME));
		assertEquals("金币", text(root, 5));
		assertEquals("\u00A56", text(root, 7));
		GridView grid = find(root, GridView.class);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("短信支付", text(cell(page, 0), 11));
		assertEquals("联通话费支付", text(cell(page, 1), 11));
		assertEquals("支付宝", text(cell(page, 2), 11));
	}

	@Test
	public void discountBadgeShowsOnlyForOneToNinetyNine() {
		// Each row holds the ali discount, the weixin discount, then the badge text expected on
		// each cell. The number is shown divided by ten, so "85" becomes "8.5折", while "0", "100",
		// "abc" and "" show no badge.
		String[][] cases = { { "80", "85", "8折", "8.5折" }, { "0", "100", null, null }, { "abc", "", null, null } };
		for (String[] c : cases) {
			// 8|16 puts the weixin cell at position 0 and the ali cell at 1; open takes the ali
			// discount first.
			ChargeView page = open(8 | 16, c[0], c[1]);
			View wx = cell(page, 0);
			View ali = cell(page, 1);
			assertEquals(c[2] != null, ali.findViewById(12).getVisibility() == View.VISIBLE);
			assertEquals(c[3] != null, wx.findViewById(12).getVisibility() == View.VISIBLE);
			assertEquals(c[2], text(ali, 13));
			assertEquals(c[3], text(wx, 13));
		}
	}

	@Test
	public void recycledCellShowsTheBadgeOfItsNewMethod() {
		ChargeView page = open(8 | 16, "80", "");
		GridView grid = find(page.getWindow().getDecorView(), GridView.class);
		// Hands the weixin cell, which has no badge, to getView as the view to reuse for position
		// 1, so the adapter must reset both the label and the badge.
		View ali = grid.getAdapter().getView(1, cell(page, 0), grid);
		assertEquals("支付宝", text(ali, 11));
		assertEquals("8折", text(ali, 13));
	}

	@Test
	public void tapPaysTheKeptOrderThroughTheTappedChannelAndCloses() {
		long mark = TestHost.engineMark();
		ChargeView page = open(16, "", "");
		tap(page, 0);
		assertTrue(page.isFinishing());
		// Makes the PayService stub report success; the finally restores failure so later tests
		// see the default.
		PayService.answerPaid(true);
		try {
			tap(open(16, "", ""), 0);
		} finally {
			PayService.answerPaid(false);
		}
		// The first tap ran with failure answered and the second with success. Each line ends in a
		// space because the last argument is "".
		assertEquals("payCallBack " + PayModeManager.PAY_FAILED + " alipay 7 金币 6 \npayCallBack "
				+ PayModeManager.PAY_SUCC + " alipay 7 金币 6 \n", TestHost.engineSince(mark));
	}

	@Test
	public void wechatCellPaysThroughTencentOnlyWhenBit8IsSet() {
		long mark = TestHost.engineMark();
		// Bit 8 sends the weixin cell to the tencent channel, and bit 32 sends it to weixin.
		tap(open(8, "", ""), 0);
		tap(open(32, "", ""), 0);
		assertEquals("payCallBack " + PayModeManager.PAY_FAILED + " tencent 7 金币 6 \npayCallBack "
				+ PayModeManager.PAY_FAILED + " weixin 7 金币 6 \n", TestHost.engineSince(mark));
	}

	@Test
	public void closeButtonCancelsAndCloses() {
		long mark = TestHost.engineMark();
		ChargeView page = open(1, "", "");
		find(page.getWindow().getDecorView(), ImageButton.class).performClick();
		assertTrue(page.isFinishing());
		String engine = TestHost.engineSince(mark);
		// The channel is matched loosely because cancel reports whatever setPayChannel last
		// stored, which may be "".
		assertTrue(engine, engine.matches("payCallBack " + PayModeManager.PAY_CANCEL + " \\S* 7 金币 6 \n"));
	}
}
