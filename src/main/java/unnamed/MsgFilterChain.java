/*
 * Lazily created singleton holding a fixed, ordered list of filters. passesFilters runs them in
 * that order, stops at the first one that rejects, and logs that filter's name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MsgFilterChain {

    private static MsgFilterChain sInstance;
    private List<MsgFilter> filters = new ArrayList<MsgFilter>();

    private MsgFilterChain() {
        initFilters();
    }

    public static MsgFilterChain getInstance() {
        if (sInstance == null) {
            sInstance = new MsgFilterChain();
        }
        return sInstance;
    }

    /**
     * A rejection stops the chain, so filters later in the list neither run nor refresh their
     * cache for that message.
     */
    private void initFilters() {
        filters.add(new VersionFilter());
        filters.add(new BlackListFilter());
        filters.add(new WhiteListFilter());

        filters.add(new MemoryFilter());
        filters.add(new StorageFilter());

        filters.add(new RootFilter());

        filters.add(new NotifyToggleFilter());
        filters.add(new AppLockFilter());

        filters.add(new CountryFilter());
        filters.add(new ChannelFilter());
    }

    public boolean passesFilters(MsgConditions conditions) {
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            MsgFilter filter = filters.get(i);
            // Each matches call may reload that filter, so one check can query installed packages,
            // device info or app info.
            if (!filter.matches(conditions)) {
                Logger.info("Msg", "过滤不通过 : " + filter.toString());
                return false;
            }
        }
        return true;
    }
}
