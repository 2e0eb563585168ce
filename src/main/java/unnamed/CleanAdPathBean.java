package unnamed;

/**
 * Pairs an ad id with a path.
 */
public class CleanAdPathBean {
    String adId;
    String path;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String toString() {
        return "CleanAdPathBean [mAdId=" + this.adId + ", mPath=" + this.path + "]";
    }

}
