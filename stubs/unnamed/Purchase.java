// Stand-in for Google Play In-app Billing v3 sample helper's Purchase: parsed from the purchase
// JSON the store returns.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String json;
    private final String signature;
    private String sku;
    private String token;
    private int purchaseState;
    private boolean autoRenewing;

    public Purchase(String itemType, String json, String signature) {
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        try {
            JSONObject o = new JSONObject(json);
            sku = o.optString("productId");
            purchaseState = o.optInt("purchaseState");
            token = o.optString("token", o.optString("purchaseToken"));
            autoRenewing = o.optBoolean("autoRenewing");
        } catch (JSONException e) {
            sku = null;
        }
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + json;
    }
}
