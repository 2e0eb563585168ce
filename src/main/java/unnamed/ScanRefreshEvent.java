package unnamed;

/**
 * Posted by the scan result screen when its virus findings were dealt with, so screens showing
 * the security state can refresh.
 */
public class ScanRefreshEvent {
}
