package unnamed;

/**
 * Wraps a SettingItemType with an enabled flag; only the type is read back, and the adapter uses
 * it to pick rendering and behavior.
 */
public class SettingItem {

    private SettingItemType type;
    private boolean enabled;

    public SettingItem( SettingItemType type, boolean enabled ) {
        this.type = type;
        this.enabled = enabled;
    }

    public SettingItemType getType() {
        return type;
    }
}
