package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Hashes of the attribution library: md5 and sha1 as lower-case hex, and the af_v request
 * signature over the request's key fields.
 */
public class HashUtils {

    public static String md5(String text) {
        return hash("MD5", text);
    }

    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    /**
     * sha1 of: the first 7 characters of the dev key, the request timestamp, the install uid, the
     * launch and in-app event counters.
     */
    public String buildSignature(Map params) {
        String devKey = valueOf(params, "appsflyerKey");
        String keyPart = devKey.length() > 7 ? devKey.substring(0, 7) : devKey;
        StringBuilder sb = new StringBuilder(keyPart)
                .append(valueOf(params, "af_timestamp"))
                .append(valueOf(params, "uid"))
                .append(valueOf(params, "counter"))
                .append(valueOf(params, "iaecounter"));
        return sha1(sb.toString());
    }

    private static String valueOf(Map params, String key) {
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }

    private static String hash(String algorithm, String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
