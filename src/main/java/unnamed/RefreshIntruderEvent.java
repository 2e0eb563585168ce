package unnamed;

/**
 * Event: The list of new (hidden) intruder photos changed.
 */
public class RefreshIntruderEvent {
}
