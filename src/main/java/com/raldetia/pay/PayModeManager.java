/*
 * One shared instance keeps a single pending order: showPayView stores the item id, name and
 * price, then starts ChargeView with them plus the method flags and discounts as extras. The
 * per-channel request methods pay that stored order through PayService and report success or
 * failure to the engine through jniHelper.payCallBack. cancleMypay reports a cancel and clears the
 * order.
 */
package com.raldetia.pay;

import android.content.Context;
import android.content.Intent;

import billing.PayService;

import com.tencent.tmgp.sxpoker.uc.jniHelper;
import com.tencent.tmgp.sxpoker.uc.poker;

public class PayModeManager {

	// payCallBack 的结果
	public static final int PAY_FAILED = 0;
	public static final int PAY_SUCC = 1;
	public static final int PAY_CANCEL = 2;

	private static PayModeManager instance = null;
	/**
	 * Used only in the cancel report; it stays "" until setPayChannel is called.
	 */
	private String payChannel = "";
	private int itemID = 0;
	private String itemName = "";
	private int money = 0;

	public static PayModeManager getInstance() {
		if (instance == null)
			instance = new PayModeManager();
		return instance;
	}

	/**
	 * Keeps the order and opens the payment centre for it.
	 */
	public void showPayView(int itemID, String nickName, String itemName, int money, int payMode,
			String ali_discount, String weixin_discount) {
		this.itemID = itemID;
		this.itemName = itemName;
		this.money = money;
		Context context = poker.getContext();
		Intent intent = new Intent(context, ChargeView.class);
		intent.putExtra("itemID", itemID);
		intent.putExtra("nickName", nickName);
		intent.putExtra("itemName", itemName);
		intent.putExtra("money", money);
		intent.putExtra("payMode", payMode);
		intent.putExtra("ali_discount", ali_discount);
		intent.putExtra("weixin_discount", weixin_discount);
		context.startActivity(intent);
	}

	public void setPayChannel(String channel) {
		payChannel = channel;
	}

	public void sms_req() {
		pay("sms");
	}

	public void tencent_req() {
		pay("tencent");
	}

	public void weixin_req() {
		pay("weixin");
	}

	public void unipay_req() {
		pay("unipay");
	}

	public void jidi_req() {
		pay("jidi");
	}

	public void alipay_req() {
		pay("alipay");
	}

	public void cancleMypay() {
		jniHelper.payCallBack(PAY_CANCEL, payChannel, String.valueOf(itemID), itemName, money, "");
		itemID = 0;
		itemName = "";
		money = 0;
	}

	// 向该渠道的支付服务支付保存的订单，结果交给引擎
	private void pay(String channel) {
		boolean paid = PayService.pay(channel, itemID, money);
		// Reports 1 on success and 0 on failure, with an empty last argument. The order is not
		// cleared, so another request pays it again.
		jniHelper.payCallBack(paid ? PAY_SUCC : PAY_FAILED, channel, String.valueOf(itemID), itemName, money, "");
	}
}
