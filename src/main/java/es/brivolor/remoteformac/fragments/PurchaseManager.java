package es.brivolor.remoteformac.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.vending.billing.InAppBilling;

/**
 * Headless fragment that asks the billing service whether the premium purchase is owned and
 * starts its purchase flow. The flow's result comes back through MainActivity.onActivityResult.
 */
public class PurchaseManager extends Fragment {

    private static final String LOG_TAG = "PurchaseManager";
    public static final String SKU_PREMIUM = "premium";
    private static final int PURCHASE_REQUEST = 10001;

    public boolean isPremium() {
        return InAppBilling.isPurchased(SKU_PREMIUM);
    }

    public void startPurchaseProcess() {
        getActivity().startActivityForResult(InAppBilling.getBuyIntent(SKU_PREMIUM), PURCHASE_REQUEST);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_REQUEST) {
            int response = data == null ? -1 : data.getIntExtra(InAppBilling.RESPONSE_CODE, -1);
            Log.d(LOG_TAG, "purchase flow ended: result " + resultCode + ", response " + response
                    + ", premium " + isPremium());
        }
    }
}
