/*
 * Reads ad records from a local database: the ad path table, whose path column holds AES-encrypted
 * blobs, and the ad language table of titles. One shared instance is built, and its constructor
 * shuffles the static seed and IV arrays in place with reverseBytes and keeps the shuffled seed as
 * the key. getAdPaths decrypts each path blob through decryptAes with that key and the shuffled
 * IV, while getTitleMap reads titles as plain text.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdPathStore extends SafeDatabase {
    private static AdPathStore instance;
    private byte[] key;
    KeyGenerator keyGenerator;
    SecureRandom secureRandom;
    /**
     * Both arrays are static and reverseBytes changes them in place, so decryptAes uses the
     * shuffled bytes rather than the literals as written.
     */
    private static byte[] seedBytes = "REPLACE_WITH_KEY".getBytes();
    private static byte[] ivBytes = new byte[]{7, 31, 18, 80, 72, 122, 60, 119, 38, 60, 112, 84, 81, 81, 103, 26};

    private AdPathStore(Context context) {
        super(context);
        this.keyGenerator = null;
        this.secureRandom = null;
        this.database = new AdDatabase(context);
        try {
            this.keyGenerator = KeyGenerator.getInstance("AES");
            this.secureRandom = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The shuffled seed bytes serve as the AES key for stored paths
        reverseBytes(seedBytes, ivBytes);
        this.secureRandom.setSeed(seedBytes);
        this.keyGenerator.init(128, this.secureRandom);
        this.keyGenerator.generateKey();
        this.setKey(seedBytes);
    }

    /**
     * Builds the instance on the first call and returns that same one afterwards, so only the
     * first caller's context is used and the arrays are shuffled once.
     */
    public static AdPathStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdPathStore(context);
        }
        return instance;
    }

    public static byte[] decryptAes(byte[] keyBytes, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE, and CBC with PKCS5 padding throws if the blob length is
        // not a multiple of 16 or the padding does not check out.
        cipher.init(2, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    // Swaps bytes of the first array in place from both ends inward, then does the same to the second array.
    public static void reverseBytes(byte[] a, byte[] b) {
        // The null check ends the recursion, because the second call passes null as its next
        // array, so at most two arrays are processed.
        if (a == null) {
            return;
        }
        int endIndex = a.length - 1;
        // For a 16-byte array endIndex is 15 and the bound is 7, so indices 0 to 6 swap with 15 to
        // 9 while indices 7 and 8 stay where they are.
        for (int startIndex = 0; startIndex < endIndex / 2; ++startIndex) {
            byte copyA = a[startIndex];
            a[startIndex] = a[endIndex - startIndex];
            a[endIndex - startIndex] = copyA;
        }
        reverseBytes(b, null);
    }

    public ArrayList getAdPaths() {
        Cursor adPathCursor = this.database.query("ad_path_table", null, null, null, null);
        // A null cursor yields null rather than an empty list, so callers must handle both.
        if (adPathCursor == null) {
            return null;
        }
        ArrayList adPathBeans = new ArrayList();
        try {
            while (adPathCursor.moveToNext()) {
                CleanAdPathBean adPathBean = new CleanAdPathBean();
                adPathBean.setAdId(adPathCursor.getString(adPathCursor.getColumnIndex("ad_id")));
                byte[] path = adPathCursor.getBlob(adPathCursor.getColumnIndex("path"));
                try {
                    byte[] decrypted = decryptAes(this.getKey(), path);
                    adPathBean.setPath(new String(decrypted, "UTF-8"));
                    adPathBeans.add(adPathBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when a database error stops the loop, and the rows read up
            // to that point are still returned.
            adPathCursor.close();
        }
        return adPathBeans;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public Map getTitleMap() {
        Cursor titleCursor = this.database.query("ad_lang_table", null, null, null, null);
        if (titleCursor == null) {
            return null;
        }
        HashMap titleMap = new HashMap();
        try {
            while(titleCursor.moveToNext()) {
                // Keys join the ad id and language code with a hash, such as "42#en", and a later
                // row with the same pair replaces the earlier title.
                String rowKey = titleCursor.getString(titleCursor.getColumnIndex("ad_id")) + "#" + titleCursor.getString(titleCursor.getColumnIndex("lang_code"));
                String value = titleCursor.getString(titleCursor.getColumnIndex("title"));
                titleMap.put(rowKey, value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            titleCursor.close();
        }
        return titleMap;
    }

    public byte[] getKey() {
        return this.key;
    }
}
