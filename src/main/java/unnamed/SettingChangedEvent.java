package unnamed;

/**
 * Posted after a setting has been changed, so screens and caches showing it reload.
 */
public class SettingChangedEvent {
}
