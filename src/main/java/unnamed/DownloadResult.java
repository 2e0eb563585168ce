package unnamed;

/**
 * Posted when a language pack download ends. An empty path means the download failed.
 */
public class DownloadResult {
    public final int code;
    public final String message;
    public final String localeKey;
    public final String path;

    public DownloadResult(int code, String message, String localeKey, String path) {
        this.code = code;
        this.message = message;
        this.localeKey = localeKey;
        this.path = path;
    }

    public DownloadResult(int code, String localeKey, String path) {
        this(code, null, localeKey, path);
    }
}
