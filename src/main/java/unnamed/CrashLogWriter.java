/*
 * Writes a crash report's properties to a new timestamped text file and returns that file's path,
 * or null when any step throws. writeCrashReport builds the path, flattens the stack trace text,
 * then has writeProperties emit a date header and one key=value line per property.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class CrashLogWriter {


    /**
     * 写入log  异常产生的log
     *
     * @param props 属性
     */
    public static String writeCrashReport(Properties props) {
        // Stays null on failure, so the caller gets a path only when the whole write succeeded.
        String fileName = null;
        try {
            long now = System.currentTimeMillis();
            String dirPath = ReportConfig.getInstance().crashLogDir;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The directory path is joined without a separator, so crashLogDir must end in one;
            // for example, dir /logs/ at 1700 ms gives /logs/stack-1700_stk.txt.
            fileName = dirPath + "stack-" + now + "_stk.txt";

            FileOutputStream outputStream = new FileOutputStream(new File(fileName), true);

            LogTag.touchTagThree();
            // A missing stack_trace_key makes replaceAll throw, which the catch turns into a null
            // return. The rewrite turns each newline-tab pair into a plain newline and changes the
            // caller's props object.
            String spliteFile = props.getProperty("stack_trace_key");//写入格式化后的trace
            spliteFile = spliteFile.replaceAll("\\n\\t", "\n");
            props.setProperty("stack_trace_key", spliteFile);

            writeProperties(outputStream, props);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }

        return fileName;
    }

    /**
     * 写入log
     *
     * @param out  to write
     * @param props properties
     */
    private static synchronized void writeProperties(OutputStream out, Properties props) throws IOException {
        // A null props writes nothing at all, not even the date header.
        if (null == props) {
            return;
        }

        String lineSeparator = System.getProperty("line.separator");
        if (null == lineSeparator) {
            lineSeparator = "\n";
        }

        final StringBuilder sb = new StringBuilder(200);


        // Characters outside ISO-8859-1 are written as the encoder's replacement byte, and values
        // are written as given with no escaping.
        OutputStreamWriter writer = new OutputStreamWriter(out, "ISO8859_1");

        //注释
        writer.write("#");
        writer.write(new Date().toString());
        writer.write(lineSeparator);
        final Set<Map.Entry<Object, Object>> entries = props.entrySet();
        for (Map.Entry<Object, Object> entry : entries) {
            // The cast assumes string keys; a non-string key throws ClassCastException, which
            // writeCrashReport catches. sb is reused and cleared after each entry.
            sb.append((String) entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            sb.append(lineSeparator);
            writer.write(sb.toString());
            sb.setLength(0);
        }

        // Flushed but not closed; writeCrashReport closes the underlying stream.
        writer.flush();
    }
}
