/*
 * Holds one parsed entry of a downloaded language file, either a single string in value or ordered
 * array items, with type telling which one applies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocaleValue {

    private List items;
    public ValueType type;
    public String value;

    public enum ValueType {
        STRING, STRING_ARRAY;
    }

    public void addItem(String i) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(i);
    }

    /**
     * Returns null instead of an empty array when no items were added, which lookupStringArray
     * passes on as a miss.
     */
    public String[] getItems() {
        if (items != null && !items.isEmpty()) {
            return (String[]) items.toArray(new String[items.size()]);
        }
        return null;
    }

    @Override
    public String toString() {
        if (type == ValueType.STRING) {
            return value;
        }
        if (type == ValueType.STRING_ARRAY) {
            return Arrays.toString(getItems());
        }
        return super.toString();
    }
}
