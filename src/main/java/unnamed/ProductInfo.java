package unnamed;

/**
 * A sibling product for the charge-locker holder check: its package, and the first version code
 * that takes part in the shared holder file. An older installed version shows its own locker
 * regardless, so it conflicts with this app's.
 */
public class ProductInfo {
    /** Versions from this code on read the shared holder file. */
    private static final int FIRST_HOLDER_AWARE_VERSION = 1;

    public final String packageName;
    private final int minVersionCode;

    private ProductInfo(String packageName, int minVersionCode) {
        this.packageName = packageName;
        this.minVersionCode = minVersionCode;
    }

    public static ProductInfo forType(ProductType type) {
        return new ProductInfo(type.packageName, FIRST_HOLDER_AWARE_VERSION);
    }

    /**
     * @return true when the installed package is this product at a version that does not conflict
     */
    public boolean checkVersion(String installedPackage, int installedVersionCode) {
        return packageName.equals(installedPackage) && installedVersionCode >= minVersionCode;
    }
}
