package unnamed;

/**
 * Posted whenever the consent screen changes or leaves the privacy consent state.
 */
public class PrivacyStateChangedEvent {
}
