package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The device's storage roots (primary external storage and every other volume the app can see)
 * and their total size.
 */
public class FileSetHelper {
    /** Total size in bytes of all storage roots. */
    public long capacity;

    public static FileSetHelper forContext(Context context) {
        FileSetHelper helper = new FileSetHelper();
        for (String dir : getStorageDirs(context)) {
            try {
                StatFs stat = new StatFs(dir);
                helper.capacity += stat.getTotalBytes();
            } catch (IllegalArgumentException e) {
                // a volume that went away between listing and reading
            }
        }
        return helper;
    }

    /** Storage roots that exist: external storage plus the part before "/Android/" of each app dir. */
    public static Set<String> getStorageDirs(Context context) {
        Set<String> dirs = new LinkedHashSet<String>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.exists()) {
            dirs.add(primary.getAbsolutePath());
        }
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File appDir : appDirs) {
                if (appDir == null) {
                    continue;
                }
                String path = appDir.getAbsolutePath();
                int index = path.indexOf("/Android/");
                if (index > 0) {
                    File root = new File(path.substring(0, index));
                    if (root.exists()) {
                        dirs.add(root.getAbsolutePath());
                    }
                }
            }
        }
        return dirs;
    }
}
