package splash;

import android.content.Context;

import com.fenvezo.union.AdView;

/**
 * Placeholder with the members AdView calls: the video issue (7) completes this format.
 */
public class VideoAdView {
    public static boolean cacheVideo = false;

    public VideoAdView(Context context, AdView adView, String slotId) {
    }

    public void release() {
    }
}
