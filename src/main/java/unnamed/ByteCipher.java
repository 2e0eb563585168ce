package unnamed;

/**
 * Two-way transformation of a byte array (SecureValue stores the result as text).
 */
public interface ByteCipher {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
