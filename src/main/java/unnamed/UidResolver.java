package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * The install id of the attribution library: made once ("install time-random number") and kept in
 * the file AF_INSTALLATION in the app's files directory, so it survives restarts.
 */
public final class UidResolver {
    private static final String FILE_NAME = "AF_INSTALLATION";
    private static String uid;

    private UidResolver() {
    }

    public static synchronized String resolve(Context context) {
        if (uid != null) {
            return uid;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    long random = Math.abs(new SecureRandom().nextLong());
                    out.write((System.currentTimeMillis() + "-" + random).getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                uid = new String(bytes, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("AppsFlyer_3.0", "could not read or write the install id", e);
        }
        return uid;
    }
}
