package unnamed;

/**
 * Posted once LanguageManager has started and its packages are loaded.
 */
public class LanguageReadyEvent {
}
