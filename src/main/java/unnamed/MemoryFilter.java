/*
 * Passes a message with no memory range, or one whose range contains the device's total memory
 * divided by 1024, which is read once.
 */
package unnamed;

/**
 * 内存
 */
public class MemoryFilter extends AbstractMsgFilter {

    private long memoryMb;

    public MemoryFilter() {
        super(-1);
    }

    @Override
    void reload() {
        // Integer division truncates, so 4194303 gives 4095.
        memoryMb = AppComponents.getInstance().getDeviceInfo().getTotalMemory() / 1024L;

        Logger.error("Msg", "内存 : " + memoryMb);
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        LongRange testMemory = conditions.getMemory();
        return testMemory == null || testMemory.contains(memoryMb);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgMemoryFilter";
    }
}
