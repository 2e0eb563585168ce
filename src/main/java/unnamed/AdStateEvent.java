package unnamed;

/**
 * Posted on the event bus when the ad state of the app changes (an ad was shown or dropped).
 */
public class AdStateEvent {
}
