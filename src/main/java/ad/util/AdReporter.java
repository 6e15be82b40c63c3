/*
 * Process-wide unbounded queue of log lines. write offers from any thread, and AdCacheWriter takes
 * lines through next, waiting up to a timeout.
 */
package ad.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queues the lines of the request log that AdView.setLogSwitch turns on; AdCacheWriter writes
 * them out.
 */
public class AdReporter {
    private static final AdReporter instance = new AdReporter();
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public static AdReporter getInstance() {
        return instance;
    }

    public void write(String line) {
        // offer on an unbounded LinkedBlockingQueue never blocks; a null line throws
        // NullPointerException.
        lines.offer(line);
    }

    /**
     * True when no line waits to be written.
     */
    public boolean isFinished() {
        return lines.isEmpty();
    }

    /**
     * The next line, or null when none comes within the timeout.
     */
    String next(long timeoutMs) throws InterruptedException {
        // poll waits up to the timeout and can be interrupted, which surfaces as
        // InterruptedException to the writer loop.
        return lines.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
