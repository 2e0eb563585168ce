package unnamed;

/**
 * The tasks run once per start of the main process: the startup statistics (virus results,
 * protection state, installed apps).
 */
public class StartupTasks {
    private static StartupTasks instance;

    private StartupTasks() {
        StatisticsReporter.reportStartup();
    }

    public static synchronized StartupTasks getInstance() {
        if (instance == null) {
            instance = new StartupTasks();
        }
        return instance;
    }
}
