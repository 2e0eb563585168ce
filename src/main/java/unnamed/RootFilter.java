/*
 * Passes a message whose root condition is null, EMPTY, or equal to whether RootUtil reports the
 * device rooted.
 */
package unnamed;

/**
 * Root
 */
public class RootFilter extends AbstractMsgFilter {

    private TriState rootState = TriState.EMPTY;

    public RootFilter() {
        // With -1 the root check runs only on the first call and its result is kept.
        super(-1);
    }

    @Override
    void reload() {
        rootState = RootUtil.isRooted() ? TriState.TRUE : TriState.FALSE;
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        TriState root = conditions.getRoot();
        return root == null || root.equals(TriState.EMPTY) || root.equals(rootState);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgRootFilter";
    }
}
