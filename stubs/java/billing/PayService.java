/*
 * Stand-in for the payment services (SMS, carrier billing, WeChat, Tencent, Alipay), which are not
 * rebuilt here: every channel answers unpaid. Only a test's own call to answerPaid changes that.
 */
package billing;

public final class PayService {
	private static boolean paid = false;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Asks the channel's service to pay for the item; true when it was paid. */
	public static boolean pay(String channel, int itemID, int money) {
		return paid;
	}
}
