package unnamed;

/**
 * A tracking request the attribution library could not send: its url, POST body and library
 * version, stamped with the time (millis, as text) it was cached; the stamp also names it in the
 * RequestCache.
 */
public class CachedRequest {
    private final String url;
    private final String postData;
    private final String version;
    private String timestamp;

    public CachedRequest(String url, String postData, String version) {
        this.url = url;
        this.postData = postData;
        this.version = version;
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    CachedRequest(String url, String postData, String version, String timestamp) {
        this(url, postData, version);
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getPostData() {
        return postData;
    }

    public String getVersion() {
        return version;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
