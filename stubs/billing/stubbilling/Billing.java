package stubbilling;

/**
 * Stand-in for the in-app billing service that PremiumActivity buys from: every purchase answers
 * unpaid unless a test's own call to setPaid says otherwise.
 */
public final class Billing {
	private static boolean paid;

	/** For tests only: whether purchases answer paid from now on. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Asks for the product; true when it was paid for. */
	public static boolean purchase(String productId) {
		return paid;
	}
}
