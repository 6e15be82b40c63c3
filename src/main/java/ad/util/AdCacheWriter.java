/*
 * Drains the AdReporter queue into request.log. run loops on its own thread: it waits up to 500 ms
 * for a line, appends it, and repeats until stop clears running. One instance exists per process,
 * built on the first getInstance with its file in the SDK folder. hasCache tells whether a writer
 * thread is running, and isFinished tells whether a write is in progress.
 */
package ad.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends the request log's lines to request.log in the SDK folder, on its own thread, until it
 * is stopped.
 */
public class AdCacheWriter implements Runnable {
    private static AdCacheWriter instance;
    private final File file;
    private volatile boolean running = false;
    private volatile boolean writing = false;

    private AdCacheWriter(Context context) {
        file = new File(AdUtil.ensureSdkDir(context), "request.log");
    }

    public static synchronized AdCacheWriter getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheWriter(context);
        }
        return instance;
    }

    /**
     * True while a writer thread runs.
     */
    public static boolean hasCache() {
        return instance != null && instance.running;
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            try {
                // The 500 ms timeout lets the loop see stop within about half a second even when
                // no line arrives.
                String line = AdReporter.getInstance().next(500);
                if (line != null) {
                    writing = true;
                    // The file opens in append mode and closes for each line, so every line is on
                    // disk before the next poll.
                    FileWriter writer = new FileWriter(file, true);
                    writer.write(line + "\n");
                    writer.close();
                    writing = false;
                }
            } catch (Exception e) {
                // A failed write loses that line and the loop goes on; writing is reset so
                // isFinished does not stay false.
                writing = false;
                AdLogger.error(e);
            }
        }
    }

    /**
     * True when no line is being written.
     */
    public boolean isFinished() {
        return !writing;
    }

    public void stop() {
        running = false;
    }
}
