/*
 * Single callback that reports whether the ad slot is now expanded.
 */
package ad.callback;

/**
 * Told when the ad slot is expanded or collapsed.
 */
public interface AdShowCallback {

    void onExpandChanged(boolean expanded);
}
