// Stand-in for the in-app billing library (com.anjlab.android.iab.v3), a billing service that
// can't be had here. Nothing is paid: a purchase answers onBillingError. Only a test's own call to
// setPaidForTest makes a purchase report onProductPurchased.
package com.anjlab.android.iab.v3;

import android.content.Context;

public class BillingProcessor {

    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean sPaid;

    private IBillingHandler mBillingHandler;

    public BillingProcessor(Context context) {
    }

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public void setBillingHandler(IBillingHandler billingHandler) {
        mBillingHandler = billingHandler;
    }

    public boolean purchase(String productId) {
        if (sPaid) {
            mBillingHandler.onProductPurchased(productId);
        } else {
            mBillingHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    new Throwable("The purchase of " + productId + " was not paid"));
        }
        return sPaid;
    }

    public void release() {
        mBillingHandler = null;
    }
}
