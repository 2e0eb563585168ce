/*
 * Three loading stages: nothing loaded, loading in progress, and content showing.
 */
package unnamed;

public enum LoadingState {
    NONE,
    LOADING,
    SHOWING
}
