package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party ads of one SDK ad result.
 */
public class AdResultGroup {
    private final List<AdWrapper> adWrappers;

    public AdResultGroup(List<AdWrapper> adWrappers) {
        this.adWrappers = adWrappers == null ? new ArrayList<AdWrapper>() : adWrappers;
    }

    public List<AdWrapper> getAdWrappers() {
        return adWrappers;
    }
}
