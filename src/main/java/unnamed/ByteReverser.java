package unnamed;

import android.content.Context;

public class ByteReverser extends SafeDatabase {
    private static byte[] seedBytes;
    private static byte[] ivBytes;

    static {
        ByteReverser.seedBytes = "REPLACE_WITH_KEY".getBytes();
        ByteReverser.ivBytes = new byte[]{7, 31, 18, 80, 72, 122, 60, 119, 38, 60, 112, 84, 81, 81, 103, 26};
    }

    // Swaps bytes of the first array in place from both ends inward, then does the same to the second array.
    public static void reverseBytes(final byte[] bytes, final byte[] next) {
        if (bytes != null) {
            int i = 0;
            int n = bytes.length - 1;
            while (i < n / 2) {
                final byte b = bytes[i];
                bytes[i] = bytes[n - i];
                bytes[n - i] = b;
                ++i;
            }
            reverseBytes(next, null);
        }
    }

    /**
     * The superclass receives a null Context.
     */
    protected ByteReverser() {
        super((Context)null);
    }
}
