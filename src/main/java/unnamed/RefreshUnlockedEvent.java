package unnamed;

/**
 * Event: The new intruder photos were reloaded from disk.
 */
public class RefreshUnlockedEvent {
}
