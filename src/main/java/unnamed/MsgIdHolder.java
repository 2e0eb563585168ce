/*
 * Carries one message id fixed at construction; it has no setter.
 */
package unnamed;

public class MsgIdHolder {
    private long id;

    public MsgIdHolder(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
