package unnamed;

/**
 * Paths the junk scan treats specially.
 */
public class ScanPaths {

    /**
     * The secure folder of apps moved to the SD card, skipped at the top of the storage root.
     */
    public static String EXCLUDED_DIR = FileUtils.EXTERNAL_STORAGE_PATH + "/.android_secure";
}
