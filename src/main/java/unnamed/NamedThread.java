package unnamed;

/**
 * A thread started under a given name, so it can be told apart in thread dumps.
 */
public class NamedThread extends Thread {
    public NamedThread(String name) {
        super(name);
    }
}
