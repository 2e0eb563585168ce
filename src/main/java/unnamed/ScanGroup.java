/*
 * Plain data holder pairing a package name and label with an item list.
 */
package unnamed;

import java.util.List;

public class ScanGroup {
    public String name;
    public String packageName;
    public String label;
    public List items;

}
