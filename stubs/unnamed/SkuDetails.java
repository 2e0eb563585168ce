// Stand-in for Google Play In-app Billing v3 sample helper's SkuDetails: parsed from the store's
// product JSON.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private String sku;
    private String price;
    private long priceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    public String getPriceText() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
