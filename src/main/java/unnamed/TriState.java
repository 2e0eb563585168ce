package unnamed;

/**
 * Three-valued condition flag. EMPTY disables the check, and TRUE or FALSE must equal the device
 * state.
 */
public enum TriState {
    /**
     * 匹配
     */
    TRUE,
    /**
     * 不匹配
     */
    FALSE,
    /**
     * 为空
     */
    EMPTY
}
