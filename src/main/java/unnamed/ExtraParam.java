package unnamed;

/**
 * Extra option passed with a statistics upload: a type code and its boolean value.
 */
public class ExtraParam {
    public final int type;
    public final Boolean value;

    public ExtraParam(int type, Boolean value) {
        this.type = type;
        this.value = value;
    }
}
