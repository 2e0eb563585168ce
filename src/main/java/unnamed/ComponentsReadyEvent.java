package unnamed;

/**
 * Posted once by AppComponents.setup when every component has started.
 */
public class ComponentsReadyEvent {
}
