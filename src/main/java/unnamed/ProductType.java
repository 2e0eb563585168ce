package unnamed;

/**
 * Sibling products that carry their own charge locker, checked by HolderManager before this app
 * claims the locker: each with its package name.
 */
public enum ProductType {
    ZeroZboost("com.gto.zero.zboost"),
    Alock("com.jiubang.alock"),
    GOKeyboard("com.jb.emoji.gokeyboard"),
    GOMsm("com.jb.gosms");

    public final String packageName;

    ProductType(String packageName) {
        this.packageName = packageName;
    }
}
