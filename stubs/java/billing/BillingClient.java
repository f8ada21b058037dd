package billing;

import android.app.Activity;

/**
 * Stands in for an app-store billing service (the in-app purchase of a membership plan).
 * No store can be reached here, so a purchase is never paid: pay answers false. Only a test's
 * own call to setPaid(true) makes it answer paid; nothing in the app or launcher calls it.
 */
public class BillingClient {
    private static boolean paid;

    /** For tests only: whether the store answers the next purchases as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Buys the item for the user of this activity; true when the store reports it paid.
     */
    public static boolean pay(Activity activity, String item) {
        System.out.println("billing: " + item + (paid ? " paid" : " not paid"));
        return paid;
    }
}
