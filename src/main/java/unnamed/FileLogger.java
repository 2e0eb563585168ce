/*
 * Appends timestamped lines to named files under a log directory on external storage. log checks
 * the Logger.enabled switch, then hands each line to a WriteTask on a single-thread executor, so
 * writes run off the caller's thread in submission order. Each task opens its file, writes one
 * line and closes it.
 */
package unnamed;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
    private static final String LOG_DIR = Constants.LOG_DIR;
    /**
     * A single worker thread means tasks for the same file never overlap, and the shared time
     * field is only used from that thread.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private static FileLogger INSTANCE = new FileLogger();
    private final Time time = new Time();

    private FileLogger(){}

    /*
    Appends the text to the file named by fileName in the log directory, on a background thread.
    A log file larger than 512 KB is overwritten instead of appended to.
     */
    public static void log(String text, String fileName){
       if(isEnabled()){
           FileLogger.getInstance().enqueue(text, fileName);
       }
    }

    private void enqueue(String text, String fileName){
        executor.execute(new WriteTask(text, fileName));
    }

    private static boolean isEnabled(){
        return Logger.enabled;
    }

    private static FileLogger getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new FileLogger();
        }
        return INSTANCE;
    }

    class WriteTask implements Runnable {
        private final String message;
        private final String fileName;

        public WriteTask(String message, String fileName) {
            this.message = message;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            // The one Time instance is set to the current moment for each line and formatted in
            // RFC 2445 form ahead of the message.
            time.setToNow();
            FileOutputStream outputStream = null;
            String output = time.format2445() + " : " + message + "\n";

            // When external storage is not mounted read-write, nothing is written and the line is
            // dropped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir = LOG_DIR;
                File directory = new File(dir);
                if (!directory.exists()) {
                    //create the directory
                    directory.mkdirs();
                }

                // Checked again because mkdirs can fail; if the directory still does not exist,
                // the line is dropped.
                if (directory.exists()) {
                    // fileName is concatenated straight onto LOG_DIR, so LOG_DIR must end with a
                    // separator for the file to land inside that directory.
                    File logFile = new File(dir + fileName);
                    // Example: a 600 KB file (614,400 bytes, more than 524,288) is truncated and
                    // restarted with this one line. A file of 512 KB or less is appended to, and a
                    // missing file reports length 0, so it is created in append mode.
                    if (logFile.length() > 512 * 1024){
                        try {
                            outputStream = new FileOutputStream(dir + fileName, false);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Opening the file in append mode
                            outputStream = new FileOutputStream(dir + fileName, true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Null means opening failed in either branch; the stack trace was already
                    // printed and the line is skipped.
                    if(outputStream != null){
                        try {
                            outputStream.write(output.getBytes());
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
