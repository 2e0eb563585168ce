package unnamed;

/**
 * Posted by ChannelManager.setChannel once a bought-user channel is stored.
 */
public class ChannelUpdatedEvent {
}
