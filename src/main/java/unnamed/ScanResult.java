/*
 * Base record for scan results; subclasses set type in their constructors.
 */
package unnamed;

/**
 * 扫描结果基类
 */
public class ScanResult {

    public int type;

}
