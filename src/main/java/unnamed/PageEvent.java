package unnamed;

/**
 * Posted on the event bus when the user moves to another page of the app.
 */
public class PageEvent {
}
