package com.telroro.chinesepoker.util.appbilling;

/**
 * The test side of the billing stand-in: whether the user pays for what a purchase flow asks for.
 * It also empties the store's record of what the user owns.
 */
public final class PayingUser {

    private PayingUser() {
    }

    public static void set(boolean pays) {
        IabHelper.sUserPays = pays;
        synchronized (IabHelper.sOwnedPurchases) {
            IabHelper.sOwnedPurchases.clear();
        }
    }
}
