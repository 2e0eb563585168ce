package unnamed;

/**
 * Asks CleanAdManager to load the ad-folder list from the ad database (handled off the main
 * thread).
 */
public class CleanAdEvent {
}
