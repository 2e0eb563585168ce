package unnamed;

import java.io.File;

/**
 * The app's own folder on external storage.
 */
public class AppPaths {
    public static final String ROOT_DIR = FileUtils.EXTERNAL_STORAGE_PATH + File.separator + "GOSecurity";
}
