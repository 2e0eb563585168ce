/*
 * Runs a demo purchase flow against the shared billing manager. onCreate starts setup, and only
 * when the inventory callback fires is a dialog shown whose OK button launches the purchase, so a
 * purchase cannot start before setup has delivered inventory. The purchase screen's reply comes
 * back through onActivityResult, which lets the manager inspect it first, and onDestroy releases
 * the manager.
 */
package com.elrevex.security.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.elrevex.security.activity.BaseActivity;

import unnamed.AppBillingManager;
import unnamed.IabResult;
import unnamed.Inventory;
import unnamed.Purchase;

public class PayDemoActivity extends BaseActivity {

    private AppBillingManager billingHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager gets the first look at every activity result because the purchase
        // launched below replies through this method.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by billing, pass it on to the default handling
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // billing code
        billingHelper = AppBillingManager.getInstance();
        billingHelper.setup(this, new AppBillingManager.InventoryCallback() {
            @Override
            public void onInventoryReady(Inventory inventory) {
                Log.d(">>> PayDemoActivity", inventory.toString());

                // 创建提示框
                new AlertDialog.Builder(PayDemoActivity.this)
                        .setMessage("message")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Starts the purchase of product id annual_premium_2399 from this
                                // activity, so its result arrives in onActivityResult above and
                                // must be routed to the manager there.
                                billingHelper.launchPurchase(PayDemoActivity.this, "annual_premium_2399", new AppBillingManager.PurchaseCallback() {
                                    @Override
                                    public void onPurchaseFinished(IabResult result, Purchase purchase) {
                                        // The toast is shown without reading result or purchase.
                                        Toast.makeText(PayDemoActivity.this, "buy success!", Toast.LENGTH_LONG).show();

                                    }
                                });
                            }
                        }).create().show();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the manager obtained in onCreate, pairing setup with dispose over the
        // activity's lifetime.
        billingHelper.dispose();
    }


}
