/*
 * Stand-in for an app-store billing service: no store is reachable from this build, so it charges
 * nobody and answers every purchase as unpaid. Only tests may set PAID_FOR_TESTS to get a paid answer.
 */
package billing;

public class BillingService {

	public static final String PRODUCT_VIP = "vip";

	/** Test switch only: when true, purchase() answers paid. */
	public static boolean PAID_FOR_TESTS = false;

	/** Asks the store to buy product for the user; true only when paid. */
	public static boolean purchase(String userId, String product) {
		return PAID_FOR_TESTS;
	}
}
