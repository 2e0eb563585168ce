package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class FileUtils {
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    private static String SECURE_DIR_PATH = "/mnt/sdcard/.android_secure";

    /**
     * Synchronized for the whole class. A missing file returns "". Line breaks are dropped, so
     * lines are joined with no separator.
     */
    public static synchronized String readFileToString(File file) throws IOException {
        if (!file.exists())
            return "";
        InputStream in = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
        StringBuffer content = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            content.append(line);
        }
        // Not reached if readLine throws, leaving the stream open.
        reader.close();
        return content.toString();
    }

}
