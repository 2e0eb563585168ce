/*
 * Read-only view of a message's targeting conditions; MsgBean implements it, and each filter reads
 * only the condition it checks.
 */
package unnamed;

import java.util.List;

/**
 * 消息提供条件的接口，对应配置的各种数据
 *
 * 正向条件(符合描述)
 * 反向条件(不符合描述)
 */
public interface MsgConditions {

    /**
     * APK版本，正向
     */
    List getVersions();

    List getBlackList();

    List getWhiteList();

    List getCountries();

    List getChannels();

    LongRange getMemory();

    LongRange getStorage();

    TriState getRoot();

    TriState getNotifyToggle();

    TriState getAppLock();
}
