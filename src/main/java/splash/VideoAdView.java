/*
 * Plays one video ad that fills an AdView. The constructor adds a SizedVideoView, wires its
 * prepared, completion, error and click callbacks to the AdView listener and a shared
 * ClickTracker, then runs request() on a worker thread. request() fills the tracker and posts the
 * video path to the UI thread. There, setVideoPath leads to onPrepared, which starts playback and
 * sends impressions. release() sets a flag read by that post and stops playback.
 */
package splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ad.util.AdConfigUtil;
import ad.util.AdLogger;
import ad.util.AdUtil;
import com.fenvezo.union.AdView;

/**
 * The video ad: the slot's ad ({"video_url", and the click and impression fields of a native
 * ad}) played in a SizedVideoView that fills the AdView.
 */
public class VideoAdView {
    /**
     * Static and read inside request(), so it applies to every instance whose request runs after
     * it is set.
     */
    public static boolean cacheVideo = false;

    private Context context;
    private AdView adView;
    private String slotId;
    private SizedVideoView videoView;
    private ClickTracker tracker = new ClickTracker();
    /**
     * Read by the UI post in request(): a release before the ad arrives keeps the video from being
     * loaded at all.
     */
    private boolean released = false;

    public VideoAdView(final Context context, final AdView adView, String slotId) {
        this.context = context;
        this.adView = adView;
        this.slotId = slotId;
        videoView = new SizedVideoView(context);
        adView.addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ready, start, impressions and show all happen together once the player is
                // prepared.
                adView.getListener().onAdReady();
                videoView.start();
                tracker.sendImpressions(context);
                adView.getListener().onAdShow();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The AdView is detached from its parent before the listener hears of the
                // dismissal.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.getListener().onAdDismissed();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                adView.getListener().onAdFailed("video play error: " + what);
                // Returning true marks the error as handled here, so the video view's own error
                // handling and completion don't follow.
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.sendClickTracking(context);
                // Unlike the native click path, this passes the AdView's absolute and relative
                // coordinates along with the click info.
                adView.getListener().onAdClick(AdUtil.handleAdClick(context, tracker.getClickInfo(), adView.getAbsoluteCoord(), adView.getRelativeCoord()));
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }).start();
    }

    /**
     * Runs on a worker thread: requests the slot's ad and plays its video, from the saved copy
     * when cacheVideo is set.
     */
    private void request() {
        // A null ad ends the request here, and nothing is posted to the view.
        JSONObject ad = InterstitialAd.requestAd(context, adView, slotId);
        if (ad == null) {
            return;
        }
        // The tracker is filled before the path is posted, so impressions and clicks after
        // playback starts find its data.
        tracker.fillFromAd(ad);
        String url = ad.optString("video_url");
        // saveVideo blocks until its download ends, which is one more reason request() stays on
        // the worker thread.
        final String path = cacheVideo ? saveVideo(url) : url;
        adView.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    videoView.setVideoPath(path);
                }
            }
        });
    }

    /**
     * The saved copy of the video, kept under the md5 of its url with its length, breakpoint,
     * download state and path; a partial copy resumes from its breakpoint. The url itself when the
     * video can't be saved.
     */
    private String saveVideo(String url) {
        String key = AdConfigUtil.md5(url);
        File file = new File(AdConfigUtil.getFilePath(context, key));
        long length = AdConfigUtil.getVideoLength(context, key);
        // A saved copy counts as complete only when the stored length is positive and the file has
        // exactly that many bytes.
        if (length > 0 && file.isFile() && file.length() == length) {
            return file.getPath();
        }
        // The resume offset: the stored breakpoint when a file exists, else 0.
        long done = file.isFile() ? AdConfigUtil.getBreakpoint(context, key) : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Asks only for the missing tail. Example: a 10,000,000-byte video cut off at
            // 4,000,000 bytes sends "bytes=4000000-".
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            // Any answer other than 206 means a full body is coming, so the download restarts at 0
            // with a fresh length, directory and file. getContentLength gives -1 when the length
            // is unknown, which leaves dir as "" and returns the url.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
                length = conn.getContentLength();
                String dir = length > 0 ? AdConfigUtil.getSavePath(context, length, true) : "";
                if ("".equals(dir)) {
                    return url;
                }
                AdConfigUtil.saveFilePath(context, key, dir, ".mp4");
                AdConfigUtil.saveVideoLength(context, key, length);
                file = new File(AdConfigUtil.getFilePath(context, key));
            }
            AdConfigUtil.saveDownloadingState(context, key, 1);
            InputStream in = conn.getInputStream();
            // Appends only when resuming; a restart overwrites the file.
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                }
            } finally {
                out.close();
                in.close();
                AdConfigUtil.saveBreakpoint(context, key, done);
                AdConfigUtil.saveDownloadingState(context, key, 0);
            }
            // Returns the local path only when the whole video arrived. In the example, 4,000,000
            // + 6,000,000 equals the stored 10,000,000; a short read plays from the url instead.
            return done == length ? file.getPath() : url;
        } catch (Exception e) {
            AdLogger.error(e);
            // Any connection or I/O error falls back to streaming from the url.
            return url;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void release() {
        released = true;
        videoView.stopPlayback();
    }
}
