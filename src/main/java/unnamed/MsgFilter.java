package unnamed;

/**
 * 消息过滤
 */
public interface MsgFilter {

    /**
     * 判断条件是否匹配
     * 判断规则，如果消息数据为空，那么该消息满足该条件
     */
    boolean matches(MsgConditions conditions);

}
