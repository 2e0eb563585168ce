// Stand-in for Google Play In-app Billing v3 sample helper (IabHelper). Google Play cannot be had
// here, so the store answers unpaid: setup succeeds, the inventory holds no purchase and a purchase
// flow ends with "user canceled". Only a test may hand the store a purchase, through
// addOwnedPurchase (the store then owns it and a purchase flow for its sku succeeds with it).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_DISPOSED = -1011;

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QuerySkuDetailsListener {
        void onSkuDetailsReceived(List skuDetails);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Purchases the store holds for this user, by sku. Empty unless a test adds one. */
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String publicKey;
    private boolean setupDone;
    private boolean disposed;
    private boolean debugLog;
    private String asyncOperation;

    public IabHelper(Context context, String base64PublicKey) {
        this.publicKey = base64PublicKey;
    }

    /** Test hook: the store now owns this purchase (as after a paid checkout). */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.put(purchase.getSku(), purchase);
    }

    /** Test hook: the store forgets the purchases a test gave it. */
    public static synchronized void clearOwnedPurchases() {
        ownedPurchases.clear();
    }

    private static synchronized List<Purchase> owned() {
        return new ArrayList<Purchase>(ownedPurchases.values());
    }

    private static synchronized Purchase owned(String sku) {
        return ownedPurchases.get(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return setupDone && !disposed;
    }

    public void querySkuDetails(List<String> skus, final QuerySkuDetailsListener listener) {
        // The store's catalogue is not reachable: no product details come back.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsReceived(new ArrayList<SkuDetails>());
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStart("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEnd();
                Inventory inv = new Inventory();
                inv.addPurchases(owned());
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, String itemType, List<String> oldSkus,
                                   int requestCode, final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStart("launchPurchaseFlow");
        if (debugLog) {
            Log.d("IabHelper", "Constructing buy intent for " + sku + ", item type: " + itemType);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEnd();
                Purchase purchase = owned(sku);
                if (purchase != null) {
                    listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                            "User canceled."), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The flow above never starts the store's activity, so no result belongs to it.
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void flagStart(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEnd() {
        asyncOperation = null;
    }
}
