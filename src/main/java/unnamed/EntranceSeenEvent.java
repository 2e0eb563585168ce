package unnamed;

/**
 * Event: The app-lock entrance was seen, so its "new" mark can go.
 */
public class EntranceSeenEvent {
}
