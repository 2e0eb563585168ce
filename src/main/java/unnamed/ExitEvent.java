package unnamed;

/**
 * Event: The app-lock screens close (Home, recent apps or screen lock pressed).
 */
public class ExitEvent {
}
