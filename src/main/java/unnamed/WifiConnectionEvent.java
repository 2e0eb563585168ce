package unnamed;

/**
 * Bus event posted when a Wi-Fi connection changes or a scan ends: connected is true for a new
 * (or risky) connection, false for a disconnect or a scan without problems.
 */
public class WifiConnectionEvent {
    public final boolean connected;

    public WifiConnectionEvent(boolean connected) {
        this.connected = connected;
    }
}
