// Stand-in for Google Play In-app Billing v3 sample helper's Inventory: the products' details and
// the purchases the user owns, by sku.
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    public void addSkuDetails(List details) {
        if (details == null) {
            return;
        }
        for (Object o : details) {
            SkuDetails d = (SkuDetails) o;
            skuMap.put(d.getSku(), d);
        }
    }

    public void addPurchases(List purchases) {
        if (purchases == null) {
            return;
        }
        for (Object o : purchases) {
            Purchase p = (Purchase) o;
            purchaseMap.put(p.getSku(), p);
        }
    }

    @Override
    public String toString() {
        return "Inventory{skus=" + skuMap.keySet() + ", purchases=" + purchaseMap.keySet() + "}";
    }
}
