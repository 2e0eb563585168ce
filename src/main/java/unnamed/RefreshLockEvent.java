package unnamed;

/**
 * Event: The list of saved (public) intruder photos changed.
 */
public class RefreshLockEvent {
}
