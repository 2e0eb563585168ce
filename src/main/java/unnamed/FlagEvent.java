package unnamed;

/**
 * Screen state: posted with true when the screen turns on and false when it turns off.
 */
public class FlagEvent {
    private final boolean on;

    public FlagEvent(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }
}
