package unnamed;

/**
 * CPU facts used to size thread pools.
 */
public final class CpuInfo {
    private CpuInfo() {
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
