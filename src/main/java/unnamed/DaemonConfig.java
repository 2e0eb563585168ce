package unnamed;

/**
 * The two processes that keep each other alive: each names its process, its service and its
 * receiver (see DaemonManager).
 */
public class DaemonConfig {
    public final ProcessConfig mainConfig;
    public final ProcessConfig helperConfig;

    public DaemonConfig(ProcessConfig mainConfig, ProcessConfig helperConfig) {
        this.mainConfig = mainConfig;
        this.helperConfig = helperConfig;
    }

    public static class ProcessConfig {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
