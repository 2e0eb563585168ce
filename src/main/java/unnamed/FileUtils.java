/*
 * Static helpers for three separate jobs: reading a text file into one string, writing a byte
 * array to a path, and deleting a file tree. The String overload of readFileToString wraps the
 * File one and turns an IOException into an empty string. deleteDir passes its path to a private
 * recursive walk that deletes contents before their folder.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileUtils {
    /**
     * Resolved once, when the class is first loaded.
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    private static String SECURE_DIR_PATH = "/mnt/sdcard/.android_secure";

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Lines are joined with
     * their line breaks removed, so a file holding "a", newline, "b" comes back as "ab". Bytes are
     * decoded with the platform default charset.
     */
    public static synchronized String readFileToString(File file) throws IOException {
        // A missing file gives an empty string rather than an exception.
        if (!file.exists())
            return "";
        InputStream in = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
        StringBuffer content = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            content.append(line);
        }
        reader.close();
        return content.toString();
    }


    /**
     * A missing file gives "".
     */
    public static String readFileToString(String path) {
        try {
            return readFileToString(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes data to path, replacing the file and creating its folder; false when writing fails.
     */
    public static boolean saveToFile(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder still cannot be made, the stream
        // constructor throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The finally block closes the stream even when write throws.
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a folder with everything in it (or a single file).
     */
    public static boolean deleteDir(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so the loop is skipped
        // and only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete refuses a folder that is not empty. Their
                // own results are ignored, so the return value reports only the top entry.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
