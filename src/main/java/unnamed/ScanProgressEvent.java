/*
 * Progress message for the event bus. The path constructor sets type 1 with a file index and path;
 * the other carries a type and a count.
 */
package unnamed;

/**
 * 云端扫描进度回调
 */
public class ScanProgressEvent {
    public int     type;
    public int     count;


    public int     index;
    public String   filePath;

    /**
     *
     * @param atype 1 表示发射的是路径事件，3 表示error，4表示结束
     * @param ccount 发现的病毒数
     */
    public ScanProgressEvent(int atype, int ccount) {
        type = atype;
        count = ccount;
    }

    public ScanProgressEvent(int idx, String path) {

        index = idx;
        filePath = path;

        type = 1;
    }
}
