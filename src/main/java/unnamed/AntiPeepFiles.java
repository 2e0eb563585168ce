/*
 * Manages JPEG photo files kept in a hidden directory under AppPaths.ROOT_DIR and in a
 * subdirectory of the shared Pictures folder. It hands out new timestamp-named paths in the hidden
 * directory, maps hidden paths to their public counterparts, moves the hidden files to the public
 * folder, lists photos in either place and deletes both directories. Listing uses a shared filter
 * that keeps only regular files with a "jpg" extension.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AntiPeepFiles {

    /**
     * The leading dot gives a hidden directory name.
     */
    public static final String ANTI_PEEP_DIR = AppPaths.ROOT_DIR
            + File.separator + ".AntiPeep";

    /**
     * Matches regular files whose extension is "jpg" in any letter case.
     */
    private static FileFilter photoFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            return file.isFile() && isJpegFile(file);
        }
    };

    /**
     * Only builds a path named by the current millisecond count, such as 12345.jpg; it creates
     * neither the file nor the directory, so the caller writes it.
     */
    public static File createPhotoFile() {
        File prepare = new File(ANTI_PEEP_DIR + File.separator
                + System.currentTimeMillis() + ".jpg");
        if (prepare.exists()) {
        }
        return prepare;
    }

    /**
     * Example: the hidden directory plus "/12345.jpg" becomes the public directory plus
     * "/12345.jpg"; null, empty and any path outside the hidden directory come back unchanged.
     */
    public static String mapToPublicPath(String oldPath) {
        if (!TextUtils.isEmpty(oldPath) && oldPath.startsWith(ANTI_PEEP_DIR)) {
            oldPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator + "GOSecurityAntiPeep" + oldPath.substring(ANTI_PEEP_DIR.length());
        }
        return oldPath;
    }

    /**
     * Does nothing when the hidden directory is absent or the public directory can't be created;
     * the hidden directory itself is left in place.
     */
    public static void moveToPublicDirectory() {
        File from = new File(ANTI_PEEP_DIR);
        if (from.exists()) {
            String to = getPublicDirectory();
            if (to == null) {
                return;
            }
            // Copies each entry, then deletes it only once its full copy is in place.
            File[] files = from.listFiles();
            for (File file : files) {
                File target = new File(to + File.separator + file.getName());
                FileChecker.copy(file.getPath(), target.getPath());
                if (target.exists() && target.length() == file.length()) {
                    FileChecker.delete(file.getPath());
                }
            }
        }
    }

    /**
     * Both sides are lower-cased, so "JPG" and "Jpg" also match.
     */
    private static boolean isJpegFile(File input) {
        String type = FileChecker.getExtension(input.getName());
        return "jpg".toLowerCase().equals(type.toLowerCase());
    }

    /**
     * Creates the public directory on demand; returns null only when it is missing and mkdirs
     * fails.
     */
    public static String getPublicDirectory() {
        File destination = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        + File.separator + "GOSecurityAntiPeep");

        if (!destination.exists()) {
            if (!destination.mkdirs()) {
                return null;
            }
        }

        return destination.getPath();
    }

    /**
     * getPublicDirectory may create the public directory just before it is deleted.
     */
    public static void clearAntiPeepDirectory() {
        FileChecker.deleteDirectory(ANTI_PEEP_DIR);
        FileChecker.deleteDirectory(getPublicDirectory());
    }

    /**
     * An unavailable public directory yields an empty list rather than null.
     */
    public static List<File> listPublicPhotos() {
        String dir = getPublicDirectory();
        if (dir == null) {
            return new ArrayList<File>();
        }
        return Arrays.asList(new File(dir).listFiles(photoFilter));
    }

    /**
     * Returns an empty mutable list when the hidden directory is absent; otherwise the list from
     * Arrays.asList is fixed in size.
     */
    public static List<File> listAntiPeepPhotos() {
        List<File> files = new ArrayList<File>();
        File dir = new File(ANTI_PEEP_DIR);
        if (dir.exists() && dir.isDirectory()) {
            files = Arrays.asList(dir.listFiles(photoFilter));
        }
        return files;
    }
}
