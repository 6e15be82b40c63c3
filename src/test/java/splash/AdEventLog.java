/*
 * Keeps the callbacks in arrival order in one list, so a test can compare the whole sequence with
 * a single equality check.
 */
package splash;

import java.util.ArrayList;
import java.util.List;

import com.fenvezo.union.AdListener;

/**
 * An AdListener that records each callback as a word ("click " followed by the url).
 */
class AdEventLog implements AdListener {
    final List<String> events = new ArrayList<>();

    public void onAdReady() { events.add("ready"); }

    /**
     * An error always follows "failed " after a space, so an empty error gives just "failed ".
     */
    public void onAdFailed(String error) { events.add("failed " + error); }

    public void onAdShow() { events.add("show"); }

    public void onAdClick(String url) { events.add("click " + url); }

    public void onAdDismissed() { events.add("dismissed"); }

    public void onAdSwitch() { events.add("switch"); }

    public void onAdExposure() { events.add("exposure"); }
}
