package unnamed;

/**
 * Asks AdDataManager to refresh the ad cache of an entrance; publishing the loaded ads is wanted
 * unless built with publish false.
 */
public class AdUpdateEvent {
    private final int entrance;
    private final int adNetwork;
    private final boolean publish;

    public AdUpdateEvent(int entrance, int adNetwork) {
        this(entrance, adNetwork, true);
    }

    public AdUpdateEvent(int entrance, int adNetwork, boolean publish) {
        this.entrance = entrance;
        this.adNetwork = adNetwork;
        this.publish = publish;
    }

    public int getEntrance() {
        return entrance;
    }

    public int getAdNetwork() {
        return adNetwork;
    }

    public boolean shouldPublish() {
        return publish;
    }
}
