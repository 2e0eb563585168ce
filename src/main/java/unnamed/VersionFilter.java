/*
 * Passes a message whose version list is empty or contains this app's version code as a string,
 * read once.
 */
package unnamed;

import java.util.List;

/**
 * APK版本
 */
public class VersionFilter extends AbstractMsgFilter {

    private int versionCode;

    public VersionFilter() {
        super(-1);
    }

    @Override
    void reload() {
        versionCode = AppInfo.getVersionCode(context);
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        List testVersions = conditions.getVersions();
        // Version code 120 matches only the entry "120".
        return testVersions.isEmpty() || testVersions.contains("" + versionCode);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgVersionFilter";
    }
}
