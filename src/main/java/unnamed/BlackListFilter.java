/*
 * Rejects a message when any package on its blacklist is installed; the installed-package list is
 * refreshed on a matches call once more than 120000 ms have passed since the last refresh.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 */
public class BlackListFilter extends AbstractMsgFilter {

    private List<String> blackList = new ArrayList<String>();

    public BlackListFilter() {
        super(120000);
    }

    @Override
    void reload() {
        // Clearing before adding drops packages uninstalled since the last refresh.
        blackList.clear();
        blackList.addAll(SystemUtils.getInstalledPackageNames(context));
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        List<String> testBlackList = conditions.getBlackList();
        // A null or empty blacklist puts no limit on the message.
        if (testBlackList == null || testBlackList.isEmpty()) {
            return true;
        }

        for (String s : testBlackList) {
            if (blackList.contains(s)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + "MsgBlackListFilter";
    }
}
