/*
 * Base for per-type display data; it holds the id that each typed MsgBean copies as its own.
 */
package unnamed;

/**
 * 消息显示表
 */
public class MsgShowBean {
    private long id;

    public MsgShowBean(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
