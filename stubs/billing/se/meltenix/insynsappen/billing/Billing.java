/*
 * Stand-in for the app store's billing service, which cannot be had here. It is not the real
 * service and takes no payment: every purchase is answered unpaid. Only a test's own call to
 * answerPaidInTest may make it answer paid; no start, setting or class of the app calls that.
 */
package se.meltenix.insynsappen.billing;

public final class Billing {
    /** Receives the answer to a purchase. */
    public interface Callback {
        void answered(boolean paid);
    }

    private static boolean paid = false;

    private Billing() {
    }

    /** Asks for the app's one purchase, the statistics, and answers whether it was paid. */
    public static void purchase(Callback callback) {
        callback.answered(paid);
    }

    /** For tests only: makes the next purchases answer paid, or unpaid again. */
    public static void answerPaidInTest(boolean answerPaid) {
        paid = answerPaid;
    }
}
