package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static file helpers: names and extensions of paths, existence checks, copy and delete.
 */
public class FileChecker {

    /**
     * An APK path on external storage, used only as the data of an install intent to find the
     * apps that handle package archives.
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "install.apk";

    /**
     * The last path segment, extension included: "/a/b/c.apk" gives "c.apk".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int pos = path.lastIndexOf(File.separatorChar);
        return pos == -1 ? path : path.substring(pos + 1);
    }

    /**
     * Index in the path of the dot that starts the file's extension, or -1 when the last segment
     * has none.
     */
    public static int getSuffixIndex(String path) {
        if (path == null) {
            return -1;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        return dot > slash ? dot : -1;
    }

    /**
     * The extension without the dot ("jpg" for "a.jpg"), or "" when there is none.
     */
    public static String getExtension(String name) {
        int pos = getSuffixIndex(name);
        return pos == -1 ? "" : name.substring(pos + 1);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A readable regular file with content.
     */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes a directory with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        return path != null && FileUtils.deleteDir(path);
    }

    public static boolean copy(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One line describing the file for logs: existence, kind, size and access rights.
     */
    public static String getFileInfo(String path) {
        if (path == null) {
            return "null";
        }
        File file = new File(path);
        return "exists=" + file.exists() + " dir=" + file.isDirectory() + " size=" + file.length()
                + " read=" + file.canRead() + " write=" + file.canWrite();
    }
}
