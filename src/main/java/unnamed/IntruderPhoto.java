/*
 * Display model for one intruder photo: a file path, a preformatted date string and a read flag.
 * The flag starts false and changes only through setReaded. The gallery builds instances from
 * stored records.
 */
package unnamed;

public class IntruderPhoto{
    private String mPath = "";
    private String mDate = "";
    private boolean mIsReaded;
    public IntruderPhoto(String path, String date) {
        this.mPath = path;
        this.mDate = date;
    }

    public String getPath() { return mPath;}
    public void setReaded(boolean isReaded) {this.mIsReaded = isReaded;}
    public String getDate() {return  mDate;}
    public boolean isReaded() {return  mIsReaded;}

    @Override
    public String toString() {
        return "IntruderDisplaySubBean{" +
                "mPath='" + mPath + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mIsReaded=" + mIsReaded +
                '}';
    }
}
