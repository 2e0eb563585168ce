package unnamed;

import java.util.HashSet;

/**
 * Group for one running process. Its single path entry is the process label.
 */
public class CleanMemoryBean extends CleanGroupBean
{

    private RunningAppModel process = null;

    private  HashSet pathSet = new HashSet();
    private boolean cleanable;

    public CleanMemoryBean(RunningAppModel process) {
        super(CleanCategory.MEMORY);
        this.process = process;
    }

    public String getPackageName() {
        return process.label;
    }

    /**
     * The set is rebuilt on every call, so it never holds more than one entry.
     */
    @Override
    public HashSet getPathSet()
    {
        pathSet.clear();
        pathSet.add(getPackageName());
        return pathSet;
    }

    @Override
    public long getSize()
    {
        // memory is multiplied by 1024, so a value of 2048 returns 2097152. A missing process
        // returns 0.
        return process !=null ? process.memory*1024L: 0;
    }

    public void setCleanable(boolean cleanable) {
        this.cleanable = cleanable;
    }

    public RunningAppModel getProcess()
    {
        return process;
    }
}
