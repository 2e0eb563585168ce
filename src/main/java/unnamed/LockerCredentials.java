/*
 * Stores a set of numbered secure slots and an email address in a SecureSettingStore, each under a
 * value key with a paired token key. Writes keep the encrypted text of a SecureValue under the
 * value key and its digest under the token key. Reads return the decrypted text only when the
 * digest of that text equals the stored token, and null otherwise.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class LockerCredentials {

    private SecureSettingStore store = null;

    public LockerCredentials(final Context context, final AppStore appStore) {
        store = new SecureSettingStore(context, appStore);
    }

    /**
     * False when either string is null or empty; otherwise the content is decrypted and its digest
     * compared with the stored one.
     */
    private boolean verify(String content, String digest) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(digest)) {
                break;
            }
            SecureValue secureValue = new SecureValue(SecureValue.MODE_DECRYPT, content);
            if (digest.equals(secureValue.getDigest())) {
                ret = true;
                break;
            }
        } while (false);
        return ret;
    }

    /**
     * Null when either key is missing or the digests differ; the stored value is decrypted twice,
     * once in verify and once here.
     */
    public String getSecureEmail() {
        String email = null;
        do {
            String value, digest = null;
            value = store.getSetting("locker_secure_email");
            digest = store.getSetting("locker_secure_email_token");
            if (!verify(value, digest)) {
                break;
            }
            SecureValue secureValue = new SecureValue(SecureValue.MODE_DECRYPT, value);
            email = secureValue.getContent();
        } while (false);
        return email;
    }

    /**
     * Example: index 1 reads "locker_secure1" and its token "locker_secure1token".
     */
    public String getSecureValue(int index) {
        String ret = null;
        do {
            String value, digest;
            value = store.getSetting(String.format("locker_secure%s", index));
            digest = store.getSetting(String.format("locker_secure%stoken", index));
            if (!verify(value, digest)) {
                break;
            }
            SecureValue secureValue = new SecureValue(SecureValue.MODE_DECRYPT, value);
            ret = secureValue.getContent();
        } while (false);
        return ret;
    }

    /**
     * Saves the value and its token in one call, so both keys are written together.
     */
    public void setSecureValue(int index, String value) {
        SecureValue secureValue = new SecureValue(SecureValue.MODE_ENCRYPT, value);
        store.saveKeyValuePair(
                String.format("locker_secure%s", index),
                secureValue.getContent(), String.format("locker_secure%stoken", index),
                secureValue.getDigest());
    }

    public void setSecureEmail(String value) {
        SecureValue secureValue = new SecureValue(SecureValue.MODE_ENCRYPT, value);
        store.saveKeyValuePair("locker_secure_email",
                secureValue.getContent(),
                "locker_secure_email_token", secureValue.getDigest());
    }

    /**
     * Only checks that slot 2 holds text; the digest is not verified.
     */
    public boolean hasSecondarySecureValue() {
        return !TextUtils.isEmpty(store.getSetting(String.format("locker_secure%s", 2)));
    }

    /**
     * Only checks that slot 1 holds text; the digest is not verified.
     */
    public boolean hasPrimarySecureValue() {
        return !TextUtils.isEmpty(store.getSetting(String.format("locker_secure%s", 1)));
    }
}
