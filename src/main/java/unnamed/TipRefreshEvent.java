package unnamed;

/**
 * Asks TipPresenter to run the language tip check again.
 */
public class TipRefreshEvent {
}
