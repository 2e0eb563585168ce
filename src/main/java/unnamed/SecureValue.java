/*
 * Encrypts or decrypts a string with DefaultByteCipher as soon as it is built, and computes a
 * digest of the plain text with HashUtil. In encrypt mode content becomes the encrypted text; in
 * decrypt mode it becomes the plain text. When decryption restores the original text, both modes
 * yield the same digest, which LockerCredentials compares against its stored token.
 */
package unnamed;

public class SecureValue {
    public static final int MODE_ENCRYPT = 1;
    public static final int MODE_DECRYPT = 2;

    private String content;
    private String digest;
    private int mode;

    /**
     * A mode other than the two constants leaves the content as given and the digest null.
     */
    public SecureValue(int mode, String content) {
        this.mode = mode;
        this.content = content;
        transform();
    }

    // Encrypt mode hashes the plain text before encrypting it; decrypt mode hashes the decrypted text.
    public void transform() {
        ByteCipher crypt = null;
        switch (mode) {
            case MODE_ENCRYPT:
                crypt = new DefaultByteCipher();
                digest = HashUtil.hash(content);
                content = new String(crypt.encrypt(content.getBytes()));
                break;
            case MODE_DECRYPT:
                crypt = new DefaultByteCipher();
                content = new String(crypt.decrypt(content.getBytes()));
                digest = HashUtil.hash(content);
                break;
        }
    }

    public String getDigest() {
        return digest;
    }

    public String getContent() {
        return content;
    }
}
