package unnamed;

/**
 * Event: Both intruder photo lists were refreshed from disk.
 */
public class AppLockerEvent {
}
