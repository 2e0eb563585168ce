package unnamed;

/**
 * Callbacks from the password panels (number keypad, pattern view) to whoever checks the input:
 * the lock screen controller, the number setup screen and the pattern setup screen.
 */
public interface LockerChangeListener {
    /**
     * The typed input changed; called with "" when the buffer is cleared.
     */
    void onInputChanged(String input);

    /**
     * A pattern was completed; returns true when it is accepted.
     */
    boolean checkPassword(String password);

    /**
     * The panel's back key was pressed.
     */
    void onBackPressed(boolean pressed);
}
