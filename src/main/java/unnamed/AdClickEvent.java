package unnamed;

/**
 * Posted on the event bus when the user clicks an ad: the ad's state (AdHolder state of its
 * network), the entrance that loaded it and its slot (the ad object's hash code).
 */
public class AdClickEvent {
    private final int adState;
    private final int entrance;
    private final int slot;

    public AdClickEvent(int adState, int entrance, int slot) {
        this.adState = adState;
        this.entrance = entrance;
        this.slot = slot;
    }

    public int getAdState() {
        return adState;
    }

    public int getEntrance() {
        return entrance;
    }

    public int getSlot() {
        return slot;
    }
}
