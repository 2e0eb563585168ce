/*
 * Keeps one shared in-app subscription manager that sets up the billing helper, loads the
 * subscription inventory and launches purchases. It also keeps a local ledger of when each
 * subscription was last charged. setup starts the helper, and the setup listener then loads
 * inventory either from the cached store or by querying sku details and then inventory. The
 * inventory listener saves purchases and the active subscription, then settles the charge ledger.
 * Every setup call must be matched by a dispose call, since the helper and receiver are released
 * only when the open count reaches zero.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elrevex.security.R;
import com.elrevex.security.abtest.ABTest;
import com.elrevex.security.billing.util.IabBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppBillingManager {
    /**
     * Created lazily on the first getInstance call and then reused by every caller.
     */
    private static AppBillingManager instance;
    /**
     * Counts setup calls minus dispose calls; dispose releases resources only when this drops to
     * zero or below.
     */
    private int openCount = 0;
    /**
     * Set once setup has finished for the first time and cleared by dispose; launchPurchase
     * refuses to run while it is false.
     */
    private boolean initialized = false;
    private Context context;
    private InventoryCallback inventoryCallback;
    private PurchaseCallback purchaseCallback;
    private IabHelper billingHelper;
    /**
     * Starts as an empty Inventory so callbacks always have something to return before any query
     * succeeds; it is replaced wholesale after a successful inventory query.
     */
    private Inventory inventory = new Inventory();
    private IabBroadcastReceiver broadcastReceiver;

    private AppBillingManager() {
    }

    public static AppBillingManager getInstance() {
        if (instance == null) {
            instance = new AppBillingManager();
        }
        return instance;
    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onPurchaseFinished(IabResult result, Purchase info) {
            // A response code of 0 means the purchase succeeded.
            if (result.getResponse() == 0) {
                // A positive value under this key makes isSubscriptionHidden return true, so a
                // completed purchase hides further subscription offers.
                AppComponents.getInstance().getConfigManager().putInt("key_gp_out_of_data", 1);
                ChargeLockerApi.setLockerSwitch(context, false);
            } else {
                ErrorReporter.getInstance().reportError("InAppBillingHelper", result.getMessage());
            }
            // The caller's callback runs for both success and failure, including the synthetic
            // failure raised in launchPurchase.
            purchaseCallback.onPurchaseFinished(result, info);
        }
    };

    private IabBroadcastReceiver.Listener broadcastListener = new IabBroadcastReceiver.Listener() {
        @Override
        public void onReceived() {
            // Purchase-update broadcasts trigger a fresh inventory query only when a network is
            // available; offline broadcasts are ignored.
            if (NetworkUtil.isNetworkAvailable(context)) {
                queryInventory();
            }
        }
    };

    private IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onSetupFinished(IabResult result) {
            // A repeat setup on an already initialized manager just hands back the current
            // inventory.
            if (initialized) {
                inventoryCallback.onInventoryReady(inventory);
            } else {
                initialized = true;
                // When subscriptions are unsupported or setup failed, the callback gets the
                // existing, possibly empty, inventory rather than an error.
                if (!billingHelper.subscriptionsSupported()) {
                    inventoryCallback.onInventoryReady(inventory);
                } else if (!result.isSuccess()) {
                    inventoryCallback.onInventoryReady(inventory);
                } else if (billingHelper != null) {
                    // Listen for purchase updates while billing is set up.
                    broadcastReceiver = new IabBroadcastReceiver(broadcastListener);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // API 33 and above requires an explicit export flag when registering a
                    // receiver; the Play Store sends this broadcast from another app.
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        context.registerReceiver(broadcastReceiver, broadcastFilter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(broadcastReceiver, broadcastFilter);
                    }

                    List ids = AppComponents.getInstance().getAppStore().getSkus();
                    // Offline, the inventory is built only from the cached skus and purchases held
                    // by the app store.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        inventory.addSkuDetails(ids);
                        List purchases = AppComponents.getInstance().getAppStore().getPurchases();
                        inventory.addPurchases(purchases);
                        inventoryCallback.onInventoryReady(inventory);
                    } else {
                        AppStore appStore = AppComponents.getInstance().getAppStore();
                        // The cached sku list is refreshed when it is empty or at least 6 * 60 *
                        // 60 * 1000 = 21,600,000 ms (six hours) old; otherwise the inventory is
                        // queried directly.
                        long duration = System.currentTimeMillis() - appStore.getSkuLastUpdate();
                        // if cached sku is expired, then query sku
                        if (ids == null || ids.size() == 0 || duration >= 6 * 60 * 60 * 1000) {
                            try {
                                ArrayList subSkus = new ArrayList();
                                subSkus.add("monthly_premium_299");
                                subSkus.add("annual_premium_2399");
                                subSkus.add("com.elrevex.security_anual.premium.2399.onebutton.test");
                                // The details listener stores the results and then queries
                                // inventory itself, so this branch must not call queryInventory
                                // too.
                                billingHelper.querySkuDetails(subSkus, skuDetailsListener);
                            } catch (Exception e) {
                                Log.d("::: InAppBillingHelper", "Query sku failed");
                            }
                        } else {
                            queryInventory();
                        }
                    }
                }
            }
            
        }
    };

    private IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // The helper is null after dispose, so a late result is dropped without reaching the
            // callback.
            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                // On failure the callback receives null instead of an inventory, unlike the setup
                // paths.
                inventoryCallback.onInventoryReady(null);
            } else {
                inventory = inv;
                if (inventory == null) {
                    inventory = new Inventory();
                }
                List ids = AppComponents.getInstance().getAppStore().getSkus();
                // Cached sku details are merged into the fresh inventory so price lookups work
                // even for skus the query did not return.
                inventory.addSkuDetails(ids);
                // Persists the purchases so the offline path in setup can rebuild the inventory
                // later.
                AppComponents.getInstance().getAppStore().replacePurchases(inventory.getAllPurchases());

                Purchase monthlyPurchase = inventory.getPurchase("monthly_premium_299");
                Purchase annualPurchase = inventory.getPurchase("annual_premium_2399");
                Purchase testPurchase = inventory.getPurchase("com.elrevex.security_anual.premium.2399.onebutton.test");
                saveActiveSubscription(monthlyPurchase, annualPurchase, testPurchase);
                inventoryCallback.onInventoryReady(inventory);
            }
        }
    };

    /**
     * Only one subscription is recorded, chosen with the priority test, then annual, then monthly;
     * with none owned the stored subscription is removed. The ledger is settled afterwards in
     * every case.
     */
    private void saveActiveSubscription(Purchase monthlyPurchase, Purchase annualPurchase, Purchase testPurchase) {
        if (testPurchase != null) {
            saveSubscriptionState(testPurchase.getSku(), testPurchase.getToken());
        } else if (annualPurchase != null) {
            saveSubscriptionState(annualPurchase.getSku(), annualPurchase.getToken());
        } else if (monthlyPurchase != null) {
            saveSubscriptionState(monthlyPurchase.getSku(), monthlyPurchase.getToken());
        } else {
            clearSubscription();
        }
        settleDeduction();
    }

    /**
     * Returns true for tokens of at least 100 characters, or for tokens containing the marker in
     * the check; null or empty tokens return false.
     */
    public static boolean isValidToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        boolean valid;
        if (token.length() >= 100 || (token.contains(".AO-J"))) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    private float getPrice(String sku) {
        float price = 0;
        if (inventory != null) {
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                // Prices come in micro-units, so 2,990,000 micros becomes 2.99. An unknown sku
                // yields 0.
                price = skuDetails.getPriceAmountMicros() / 1000000f;
            }
        }
        return price;
    }

    /**
     * An empty sku leaves the stored subscription unchanged.
     */
    public void saveSubscriptionState(String sku, String token) {
        if (!TextUtils.isEmpty(sku)) {
            if (TextUtils.isEmpty(token)) {
                // An empty token is stored as "empty" so the saved record always has a non-empty
                // token.
                token = "empty";
            }
            ConfigManager configManager = AppComponents.getInstance().getConfigManager();
            configManager.putString("key_gp_subs_token", token);
            configManager.putString("key_gp_subs_sku", sku);
        }
    }

    /**
     * Returns null when the inventory has no details for the sku.
     */
    private String getSkuPriceText(String sku) {
        String priceText = null;
        if (inventory != null) {
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                priceText = skuDetails.getPriceText();
            }
        }
        return priceText;
    }

    public static boolean isSubscriptionHidden() {
        String userAbTest = ABTest.getInstance().getUser();
        ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        boolean isNewVersion = SystemUtils.isNewInstallSince170();
        // Only users in A/B groups "a" or "b" count as eligible.
        int isUserAb = userAbTest.equals("a") || userAbTest.equals("b") ? 1 : 0;
        // three kinds of people don't need subscription:
        // 1. new user;
        // 2. not a or b user;
        // 3. user that finish subscription
        return isNewVersion || isUserAb == 0 || configManager.getInt("key_gp_out_of_data", -1) > 0;
    }

    private void clearSubscription() {
        ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        configManager.remove("key_gp_subs_token");
        configManager.remove("key_gp_subs_sku");
    }

    private void queryInventory() {
        try {
            // Only one asynchronous helper operation can run at a time; if one is in progress,
            // this request is dropped and only logged.
            billingHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("::: InAppBillingHelper", "Error querying inventory. Another async operation in progress.");
        }
    }

    public void launchPurchase(Activity activity, String sku, PurchaseCallback callback) {
        // Without the Play Store package, the user gets a toast and no purchase flow starts.
        if (!SystemUtils.isPackageInstalled(context, "com.android.vending")) {
            Toast.makeText(context, R.string.premium_no_gp, Toast.LENGTH_LONG).show();
        } else {
            if (!initialized) {
                throw new RuntimeException("please init first");
            }
            purchaseCallback = callback;
            // If the user already owns monthly or annual, that sku is passed as the one being
            // replaced, which lets the flow switch plans; monthly is checked first.
            String upgradeSku = "";
            if (inventory != null) {
                Purchase purchase = inventory.getPurchase("monthly_premium_299");
                if (purchase != null) {
                    upgradeSku = "monthly_premium_299";
                } else {
                    purchase = inventory.getPurchase("annual_premium_2399");
                    if (purchase != null) {
                        upgradeSku = "annual_premium_2399";
                    }
                }
            }
            List additionalSkus = null;
            // Nothing is passed as replaced when there is no existing plan or when the user
            // re-buys the same sku.
            if (!TextUtils.isEmpty(upgradeSku) && !sku.equals(upgradeSku)) {
                additionalSkus = new ArrayList();
                additionalSkus.add(upgradeSku);
            }
            try {
                // Request code 10001 must reach handleActivityResult from the activity's
                // onActivityResult, or the result never reaches purchaseFinishedListener.
                billingHelper.launchPurchaseFlow(activity, sku, "subs", additionalSkus, 10001, purchaseFinishedListener, "");
                float price = getPrice(sku);
                String priceText = getSkuPriceText(sku);
                // The launch is reported with the price as a two-decimal string in the default
                // locale, for example 2.99, and 0.00 when details are missing.
                StatisticsReporter.reportEvent(context, true, sku, String.format(Locale.getDefault(), "%.2f", price), priceText, null);
            } catch (IabHelper.IabAsyncInProgressException e) {
                ErrorReporter.getInstance().reportError("InAppBillingHelper", e.getMessage());
                Log.d("::: InAppBillingHelper", "Error launching purchase flow. Another async operation in progress.");
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError("InAppBillingHelper", e.getMessage());
                // Other failures are turned into a -2011 result and sent through the normal finish
                // listener, so the caller's callback still fires.
                purchaseFinishedListener.onPurchaseFinished(new IabResult(-2011, "RemoteException while setting up in-app billing."), null);
            }
        }
    }

    private IabHelper.QuerySkuDetailsListener skuDetailsListener = new IabHelper.QuerySkuDetailsListener() {
        @Override
        public void onSkuDetailsReceived(List inventory) {
            Log.d("::: InAppBillingHelper", "query sku data: " + inventory);
            if (inventory != null) {
                AppStore appStore = AppComponents.getInstance().getAppStore();
                appStore.replaceSkus(inventory);
            }
            // Inventory is queried even when the details list is null, so setup still reaches the
            // inventory callback.
            queryInventory();
        }
    };

    public void setup(final Context cont, InventoryCallback callback) {
        openCount++;
        // Only the application context is kept, since the singleton outlives any single activity.
        context = cont.getApplicationContext();
        inventoryCallback = callback;
        // The helper is rebuilt when setup has not yet finished, or when an existing helper
        // reports no subscription support; otherwise the cached inventory is returned at once.
        if (!initialized || billingHelper != null && !billingHelper.subscriptionsSupported()) {
            billingHelper = new IabHelper(cont,
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY"
            );
            billingHelper.enableDebugLogging(true);
            billingHelper.startSetup(setupFinishedListener);
        } else {
            callback.onInventoryReady(inventory);
        }
    }

    /**
     * Records a new charge for sku, carrying over unused value when a subscription already exists.
     */
    public void recordDeduction(String sku, String token) {
        ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        float price = getPrice(sku);
        String priceText = getSkuPriceText(sku);
        String currentSubSku = configManager.getString("key_gp_subs_sku", "");
        // With no stored subscription, the charge time is simply now.
        if (TextUtils.isEmpty(currentSubSku)) {
            StatisticsReporter.reportEvent(context, false, sku, String.format(Locale.getDefault(), "%.2f", price), priceText, token);
            configManager.putString("key_gp_last_deduction_sku", sku);
            configManager.putLong("key_gp_last_deduction_time", System.currentTimeMillis());
        } else {
            // settle the existing subscription first
            settleDeduction();
            // With an existing plan, the unused part of the old charge becomes time on the new
            // plan. For example, monthly at 2.99 charged 10 days ago leaves 20/30 × 2.99 ≈ 1.99.
            // For an annual sku at 23.99 that is 1.99 / 23.99 × 365 ≈ 30.3 days.
            long now = System.currentTimeMillis();
            long lastDeductionTime = configManager.getLong("key_gp_last_deduction_time", 0);
            String lastDeductionSku = configManager.getString("key_gp_last_deduction_sku", "");
            // since the sku is not empty, lastDeductionTime is not 0
            float left = 0;
            if (!TextUtils.isEmpty(lastDeductionSku) && lastDeductionTime > 0) {
                float duration = "monthly_premium_299".equals(lastDeductionSku) ? 30 * 24 * 3600 * 1000f : 365 * 24 * 3600 * 1000f;
                long usedTime = now - lastDeductionTime;
                float leftTime = duration - usedTime;
                float oldSkuPrice = getPrice(lastDeductionSku);
                left = leftTime / duration * oldSkuPrice;
            }
            // Left value cannot go negative once the old period has run out.
            if (left < 0) {
                left = 0;
            }
            long newSkuDuration = "monthly_premium_299".equals(sku) ? 30 * 24 * 3600 * 1000L : 365 * 24 * 3600 * 1000L;
            long fairTime = (long) ((left / price) * newSkuDuration);
            configManager.putString("key_gp_last_deduction_sku", sku);
            // The stored time is set so the new period appears to have only fairTime left. In the
            // example it is about 334.7 days in the past, so the next settlement falls in about
            // 30.3 days.
            configManager.putLong("key_gp_last_deduction_time", fairTime + (now - newSkuDuration));
        }
    }

    /**
     * Callback that notifies when a purchase is finished.
     */
    public interface PurchaseCallback {
        public void onPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Receives null when an inventory query fails, and the current inventory otherwise.
     */
    public interface InventoryCallback {
        void onInventoryReady(Inventory inv);
    }

    /**
     * Must only be called after setup; after dispose the helper is null.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs under the instance lock; each call undoes one setup call.
     */
    public void dispose() {
        synchronized (this) {
            openCount--;
            if (openCount <= 0) {
                if (initialized) {
                    initialized = false;

                    if (broadcastReceiver != null) {
                        // The receiver is registered only after a successful setup, hence the null
                        // check.
                        context.unregisterReceiver(broadcastReceiver);
                        broadcastReceiver = null;
                    }
                    if (inventoryCallback != null) {
                        inventoryCallback = null;
                    }

                    if (billingHelper != null) {
                        billingHelper.dispose();
                        billingHelper = null;
                    }
                }
            }
        }
    }

    /**
     * Brings the charge ledger up to date for the stored subscription, recording a charge whenever
     * the last period has run out.
     */
    public void settleDeduction() {
        ConfigManager configManager = AppComponents.getInstance().getConfigManager();
        long now = System.currentTimeMillis();
        long lastDeductionTime = configManager.getLong("key_gp_last_deduction_time", 0);
        String lastDeductionSku = configManager.getString("key_gp_last_deduction_sku", "");
        String currentSubSku = configManager.getString("key_gp_subs_sku", "");
        String currentSubToken = configManager.getString("key_gp_subs_token", "");
        float currentPrice = getPrice(currentSubSku);
        String priceText = getSkuPriceText(currentSubSku);

        // This branch runs when a ledger entry exists or no subscription is stored. With no stored
        // subscription, the inner test fails and nothing is written.
        if ((!TextUtils.isEmpty(lastDeductionSku) && lastDeductionTime != 0) || (TextUtils.isEmpty(currentSubSku))) {
            if (!TextUtils.isEmpty(lastDeductionSku) && lastDeductionTime > 0 && !TextUtils.isEmpty(currentSubSku)) {
                long lastDuration = "monthly_premium_299".equals(lastDeductionSku) ? 30 * 24 * 3600 * 1000L : 365 * 24 * 3600 * 1000L;
                long newDuration = "monthly_premium_299".equals(currentSubSku) ? 30 * 24 * 3600 * 1000L : 365 * 24 * 3600 * 1000L;
                long usedTime = now - lastDeductionTime;
                // Negative means the last period is still running. For example, monthly charged 70
                // days ago gives 70 - 30 = 40 days past the end.
                long commitTime = usedTime - lastDuration;
                if (commitTime >= 0) {
                    StatisticsReporter.reportEvent(context, false, currentSubSku, String.format(Locale.getDefault(), "%.2f", currentPrice), priceText, currentSubToken);
                    // Only one event is reported however many periods passed. With 40 days over
                    // and a monthly plan, 40 % 30 = 10, so the new charge time is now minus 10
                    // days.
                    long diffTime = commitTime % newDuration;
                    configManager.putString("key_gp_last_deduction_sku", currentSubSku);
                    configManager.putLong("key_gp_last_deduction_time", now - diffTime);
                }
            }
        } else {
            // no deduction record, save current time
            configManager.putString("key_gp_last_deduction_sku", currentSubSku);
            // Starts the ledger for a stored subscription that has no charge record yet.
            configManager.putLong("key_gp_last_deduction_time", now);
        }
    }
}
