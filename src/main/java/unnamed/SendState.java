package unnamed;

/**
 * State of the feedback send button: idle or a send in progress.
 */
public enum SendState {
    NORMAL, SENDING
}
