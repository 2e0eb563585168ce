package unnamed;

import java.util.List;

/**
 * Asks AdDataManager to drop used ads (AdBundle) from the cache of an entrance.
 */
public class AdDeleteEvent {
    private final int entrance;
    private final List ads;

    public AdDeleteEvent(int entrance, List ads) {
        this.entrance = entrance;
        this.ads = ads;
    }

    public int getEntrance() {
        return entrance;
    }

    public List getAds() {
        return ads;
    }
}
