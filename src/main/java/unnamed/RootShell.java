/*
 * Runs shell commands through a su process and returns their output text. The first execute, or a
 * reconnect whose liveness check fails, spawns su and probes it with "id"; later commands go to
 * that same process. A listener thread polls the process output, stores the latest non-empty chunk
 * in lastOutput, and notifies lock. execute waits on lock for up to 30 s and then reads
 * lastOutput. The stopped flag both starts and ends the listener loop.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class RootShell {
    private Context context = null;
    private Process process;
    private BufferedReader reader = null;
    private BufferedWriter writer = null;
    private boolean reconnecting = false;
    boolean rooted = false;
    private boolean responseReady = false;
    private final Object lock = new Object();
    private String lastOutput = null;
    /**
     * Volatile because the listener loops on it while execute and stop set it from the calling
     * thread. It starts true, so the first start creates a listener.
     */
    private volatile boolean stopped = true;
    private Thread listener = null;
    /**
     * The listener reads at most 2048 chars per poll, and lastOutput holds whichever chunk was
     * read most recently.
     */
    private final char[] readBuffer = new char[2 * 1024];

    public RootShell(Context context) {
        this.context = context;
    }

    private boolean probeRoot(Context context) {
        boolean exited = false;

        // Sends a statistics event chosen by CleanConfig.rootPromptSource: values 1 and 2 each map
        // to an event name, and any other value sends nothing.
        if(CleanConfig.rootPromptSource == 1){
            StatisticsReporter.reportLegacyDefault("lead_root_que");
        }else if(CleanConfig.rootPromptSource == 2){
            StatisticsReporter.reportLegacyDefault("pre_root_cli");
        }

        try {
            // Error output is merged into stdout, so messages from su arrive on the same reader as
            // command output.
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            writer.write("id \n");
            writer.flush();

            // Reads the single reply of "id" and looks for uid=0
            while(!exited) {
                try {
                    String line = reader.readLine();
                    if (line != null) {
                        String[] token = line.split(" ");
                        Set<String> set = new HashSet<String>(Arrays.asList(token));
                        Iterator<String> iterator = set.iterator();

                        while (iterator.hasNext()) {
                            // Example: the reply "uid=0(root) gid=0(root)" split on spaces gives
                            // the token "uid=0(root)", which sets rooted; a reply such as
                            // "uid=2000(shell)" leaves rooted unchanged.
                            String part = iterator.next().toLowerCase(Locale.ENGLISH);
                            if (part.contains("uid=0")) {
                                rooted = true;
                                break;
                            }
                        }
                    }else {
                        // A null line means the stream ended before su sent any reply.
                        rooted = false;
                    }

                    try {
                        // Adds a fixed one-second pause to every probe after the reply is read.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    exited = true;
                } finally {
                    exited = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // su could not be started or the exchange failed, so the shell counts as not rooted.
            rooted = false;
        }

        return rooted;
    }

    private void startListener() {
        if (!isRunning()) {
            if (listener != null) {
                try {
                    // Waits for the previous listener to see stopped and exit before a new one
                    // starts, so two listeners never read the same stream.
                    listener.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    stopped = false;
                    return;
                }
            }
            stopped = false;
            listener = (new NamedThread("root-listener") {
                public void run() {
                    while (!stopped) {
                        try {
                            String output = "";
                            // ready() keeps read from blocking, so the loop can still notice
                            // stopped; when nothing is ready, output stays empty.
                            if (reader != null && reader.ready()) {
                                int count = reader.read(readBuffer);
                                if (count > 0) {
                                    output = output + new String(readBuffer, 0, count);
                                }
                            }

                            // A lone newline or an empty read does not count as a response, so a
                            // waiting caller keeps waiting.
                            if (!"\n".equals(output) && !"".equals(output)) {
                                responseReady = true;
                                lastOutput = output;
                            }

                            synchronized (lock) {
                                if (responseReady) {
                                    lock.notify();
                                }
                            }

                            // Sleeps 500 ms between polls only while no response is flagged; once
                            // one is flagged, it polls without pause until responseReady is
                            // cleared or stop is called.
                            if (!responseReady) {
                                Thread.sleep(500L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            listener.start();
        }

    }

    private boolean isShellAlive() {
        boolean alive = false;
        if (writer != null) {
            alive = true;

            try {
                if (!isRunning()) {
                    start();
                }

                responseReady = false;
                // Sends "echo $?" and waits up to 30 s. alive stays true even if that wait times
                // out; it turns false only when the write or the wait throws.
                writer.write("echo $?\n");
                writer.flush();
                synchronized (lock) {
                    if (!responseReady) {
                        lock.wait(30 * 1000L);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                alive = false;
            } catch (Exception e) {
                alive = false;
            }
        }

        return alive;
    }

    /**
     * Returns null when command is null, or when starting or reconnecting the shell fails. The command has to
     * end with its own newline. After a 30 s timeout the earlier lastOutput is returned, and the
     * listener is always stopped afterwards.
     */
    public String execute(String command) {
        String result = null;
        if (command != null) {
            // The shell is set up again when none exists yet, or when the last probe succeeded and
            // the liveness check now fails; reconnecting holds the last probe result.
            if (writer == null || (reconnecting && !isShellAlive())) {
                reconnecting = probeRoot(context);
                if (!reconnecting) {
                    return result;
                }
            }

            try {
                if (!isRunning()) {
                    start();
                }

                // Cleared before writing so only output that arrives after this command flags a
                // reply. The check inside the lock skips the wait if the reply came already.
                responseReady = false;
                writer.write(command);
                writer.flush();
                synchronized (lock) {
                    if (!responseReady) {
                        lock.wait(30 * 1000L);
                    }
                }

                if (responseReady) {
                    result = lastOutput;
                } else {
                    result = lastOutput;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Stopping after each command means the next execute starts a new listener, which
            // first joins this one.
            stop();
        }

        return result;
    }

    public void start() {
        startListener();
        stopped = false;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isRunning() {
        return !stopped;
    }
}
