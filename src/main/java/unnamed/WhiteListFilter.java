/*
 * Passes a message only when every package on its whitelist is installed; the installed list is
 * refreshed on a matches call once more than 120000 ms have passed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 白名单
 */
public class WhiteListFilter extends AbstractMsgFilter {

    private List<String> whiteList = new ArrayList<String>();

    public WhiteListFilter() {
        super(120000);
    }

    @Override
    void reload() {
        whiteList.clear();
        whiteList.addAll(SystemUtils.getInstalledPackageNames(context));
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        List testWhiteList = conditions.getWhiteList();
        if (testWhiteList == null || testWhiteList.isEmpty()) {
            return true;
        }
        // Every entry must be installed, so with a whitelist of a and b and only a installed, the
        // message fails.
        if (!whiteList.containsAll(testWhiteList)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + "MsgWhiteListFilter";
    }
}
