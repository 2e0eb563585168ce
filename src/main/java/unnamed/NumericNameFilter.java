/*
 * Accepts a name only if it is one or more ASCII digits. For example, "123" passes, but "12a",
 * "-5" and "" do not; the directory is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * 查找文件名为数字的文件
 */
final class NumericNameFilter implements FilenameFilter {

    private Pattern mPattern;

    NumericNameFilter() {
        mPattern = Pattern.compile("^[0-9]+$"); //$NON-NLS-1$
    }

    @Override
    public boolean accept(File dir, String filename) {
        return mPattern.matcher(filename).matches();
    }


}
