/*
 * Stand-in for the payment SDK: answers unpaid unless a test sets paid with Billing.setPaid(true).
 * No money moves here; MyChargeActivity asks it whether a recharge was paid.
 */
package billing;

public class Billing {
	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Pays money (the amount to recharge); true when paid. */
	public static boolean pay(String money) {
		return paid;
	}
}
