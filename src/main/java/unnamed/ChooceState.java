package unnamed;

/**
 * State of one slot in the feedback image row: an "add" panel or a chosen image.
 */
public enum ChooceState {
    ADD, SHOW
}
