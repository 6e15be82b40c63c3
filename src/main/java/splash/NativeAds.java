/*
 * Fetches a slot's native ads and keeps a ClickTracker for each ad id, which later impression and
 * click calls look up. The constructor starts refresh() at once. refresh() fills trackers on a
 * worker thread and then hands the whole "ads" array to the loader's response handler; after that,
 * the caller reports shows and clicks by the ads' "id" values. Impressions go out at most once per
 * id for the object's life, while clicks are tracked every time.
 */
package splash;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import ad.util.RemoteConstants;
import com.fenvezo.union.NativeAdLoader2;

/**
 * Requests the native ads of a slot for a NativeAdLoader2, and keeps each ad's impression and
 * click tracking.
 */
public class NativeAds {
    private NativeAdLoader2 loader;
    private String slotId;
    /**
     * Keyed by each ad's "id". refresh() adds to it without clearing, so ads from an earlier reply
     * stay reachable, and a repeated id takes the newer tracker.
     */
    private HashMap<String, ClickTracker> trackers = new HashMap<>();
    /**
     * Ids whose impressions were already sent. It is never cleared, so a later refresh that
     * returns an already-seen id sends no new impression for it.
     */
    private HashSet<String> impressed = new HashSet<>();

    public NativeAds(NativeAdLoader2 loader, String slotId) {
        this.loader = loader;
        this.slotId = slotId;
        refresh();
    }

    /**
     * Requests the slot's ads (ad type 4) on a worker thread. A reply with ads reaches the loader
     * as {"nativeAds": [...]}; a failed request or a reply without ads as a failure.
     */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = loader.getContext();
                JSONObject rq = AdRequestBuilder.buildAdSlotRequest(context, 4, slotId);
                AdLogger.info("native rq json:" + rq);
                String rt = AdUtil.postJson(context, RemoteConstants.url("https://ads.adunion.example/search.shtml"), rq);
                try {
                    JSONObject json = new JSONObject(rt);
                    JSONArray ads = json.optJSONArray("ads");
                    // A reply counts only when "success" is true and the "ads" array is non-empty.
                    // Otherwise the failure message carries the reply's "error_code", or an empty
                    // one when that key is absent.
                    if (!json.optBoolean("success") || ads == null || ads.length() == 0) {
                        loader.createResponseHandler().sendFailed("no ad returned,error_code:  " + json.optString("error_code"));
                        return;
                    }
                    for (int i = 0; i < ads.length(); i++) {
                        ClickTracker tracker = new ClickTracker();
                        tracker.fillFromAd(ads.getJSONObject(i));
                        // An ad without "id" gets the key "" from optString, so all such ads share
                        // one tracker slot.
                        trackers.put(ads.getJSONObject(i).optString("id"), tracker);
                    }
                    // Trackers are filled before sendReady, so a loader that reacts to the ready
                    // call already finds them.
                    loader.createResponseHandler().sendReady(new JSONObject().put("nativeAds", ads));
                } catch (Exception e) {
                    // Any parse or JSON error in the reply ends up here as the generic failure.
                    AdLogger.error(e);
                    loader.createResponseHandler().sendFailed("no ad returned!!");
                }
            }
        }).start();
    }

    /**
     * Fires the ad's impression URLs, once per ad.
     */
    public void setAdImpression(Context context, String id, View view) {
        ClickTracker tracker = trackers.get(id);
        // add returns false for an id already present, so checking and marking happen in one step.
        // An unknown id is not marked, so a call made after its tracker arrives still fires.
        if (tracker != null && impressed.add(id)) {
            tracker.sendImpressions(context);
        }
    }

    /**
     * Fires the ad's click tracking and acts on the click; returns the URL acted on, or "" for an
     * unknown ad.
     */
    public String handleNativeClick(Context context, String id, View view) {
        ClickTracker tracker = trackers.get(id);
        if (tracker == null) {
            return "";
        }
        // Unlike impressions, click tracking fires on every click.
        tracker.sendClickTracking(context);
        // No click coordinates are known on this path, so both are passed as "".
        return AdUtil.handleAdClick(context, tracker.getClickInfo(), "", "");
    }
}
