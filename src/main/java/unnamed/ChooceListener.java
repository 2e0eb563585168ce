package unnamed;

/**
 * Told when an image slot is tapped; imagePath is null for an "add" slot.
 */
public interface ChooceListener {
    void onChooceAction(ChooceState state, String imagePath);
}
