/*
 * Passes a message with no storage range, or one whose range contains the capacity from
 * FileSetHelper divided by 1024 twice, read once.
 */
package unnamed;

import com.elrevex.security.application.SecurityApplication;

/**
 * 存储
 */
public class StorageFilter extends AbstractMsgFilter {

    private long storageMb;

    public StorageFilter() {
        super(-1);
    }

    @Override
    void reload() {
        // 获取存储
        FileSetHelper fileSetHelper = FileSetHelper.forContext(SecurityApplication.getAppContext());
        // Two integer divisions truncate, so a capacity of 3221225472 gives 3072.
        storageMb = fileSetHelper.capacity / 1024L / 1024L;
        Logger.error("Msg", "容量 : " + storageMb);
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        LongRange testStorage = conditions.getStorage();
        return testStorage == null || testStorage.contains(storageMb);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgStorageFilter";
    }
}
