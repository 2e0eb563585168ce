/*
 * Computes a file's MD5 as a 32-character uppercase hex string by streaming it through
 * MessageDigest in 8 KB chunks. It returns null when the digest can't be created or the file can't
 * be opened.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 计算文件的MD5值
 */
public class FileHasher {

    private static final String TAG = FileHasher.class.getSimpleName();

    public static String computeMd5(File file) {
        return computeDigest(file, "MD5");
    }

    private static String computeDigest(File file, String digValue) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(digValue);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting Digest", e);
            return null;
        }

        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] bytes = digest.digest();
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0f prints
            // only 31 hex characters. %32s left-pads it with a space, which becomes '0', restoring
            // all 32 before uppercasing.
            String md5 = new BigInteger(1, bytes).toString(16);
            return String.format("%32s", md5).replace(' ', '0').toUpperCase(Locale.US);

        } catch (IOException e) {
            // A read failure becomes an unchecked exception rather than null, and the finally
            // block still closes the stream.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream " + e);
            }
        }
    }
}
