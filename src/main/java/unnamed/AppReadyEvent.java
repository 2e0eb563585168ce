package unnamed;

/**
 * Posted when the app's main screen has come up.
 */
public class AppReadyEvent {
}
