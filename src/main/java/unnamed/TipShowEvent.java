package unnamed;

/**
 * Posted by LanguageTipper when a language tip is ready to show.
 */
public class TipShowEvent {
}
