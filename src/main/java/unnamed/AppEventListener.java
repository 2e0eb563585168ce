package unnamed;

/**
 * Event posted by ConfigManager once its cached configuration is loaded.
 */
public class AppEventListener {
}
