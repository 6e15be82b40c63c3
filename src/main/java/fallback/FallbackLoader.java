/*
 * Both load forms end by storing the changed flag in AdPrefs; the four-argument form first drops
 * the partner from AdSelector's cached partners when isCache is true.
 */
package fallback;

import android.content.Context;

import com.dz.ad.dex.utils.AdPrefs;
import com.dz.ad.dex.utils.AdSelector;

/**
 * Moves the reader's ad rotation on from a partner that keeps failing, so the next ad comes from
 * another partner.
 */
public class FallbackLoader {

    /**
     * A failing cached partner also leaves the cached partners.
     */
    public void load(Context context, String partnerId, boolean isCache, boolean changed) {
        if (isCache) {
            AdSelector.removeCachedPartner(context, partnerId);
        }
        load(context, changed);
    }

    public void load(Context context, boolean changed) {
        AdPrefs.setAdChanged(context, changed);
    }
}
