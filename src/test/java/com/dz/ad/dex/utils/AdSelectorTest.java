/*
 * Tests how AdSelector picks the next ad partner from the reader setting kept by AdPrefs.
 * nextAdJson returns the current choice. onAdShown and onAdClicked count against each partner's
 * limits and raise the changed flag when a partner is used up. A list of cached partners waiting
 * to load takes precedence over the rotation. Every test relies on setUp first zeroing the
 * per-partner counters, the rotation index, the wait list and the day's reward count.
 */
package com.dz.ad.dex.utils;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSelectorTest {

    /**
     * Partner a allows 2 clicks and 2 shows and b allows 5 and 9. The default ad is d, maxReward 3
     * caps reward ads per day, and each video entry pairs a partner with its freeNumb.
     */
    static final String READER = "{\"type\":2,\"maxReward\":3,\"adList\":["
            + "{\"advertiserId\":\"a\",\"adid\":[\"a1\"],\"maxClickTime\":2,\"maxShowTime\":2},"
            + "{\"advertiserId\":\"b\",\"adid\":[\"b1\"],\"maxClickTime\":5,\"maxShowTime\":9}],"
            + "\"defaultAd\":{\"advertiserId\":\"d\",\"adid\":[\"d1\"]},"
            + "\"video\":[{\"adPartnerId\":\"a\",\"adId\":\"va\",\"freeNumb\":\"1\"},"
            + "{\"adPartnerId\":\"b\",\"adId\":\"vb\",\"freeNumb\":\"2\"}]}";

    private Context context;

    /**
     * AdPrefs keeps its values in static caches, so each test starts them from zero.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdPrefs.setReaderSetting(context, READER);
        for (String id : new String[]{"a", "b", "d"}) {
            AdPrefs.setAdvertiserClickCount(context, id, 0);
            AdPrefs.setShowCount(context, id, 0);
            AdPrefs.setFirstShowTime(context, id, 0);
            AdPrefs.resetNextTime(context, id);
        }
        AdPrefs.setIntByKey(context, "big.img.next.index", 0);
        AdPrefs.setAdChanged(context, false);
        AdPrefs.setWaitLoadPartners(context, "");
        AdPrefs.setRewardTimeToday(context, 0);
    }

    private String next() {
        return AdSelector.nextAdJson(context).optString("adPartnerId");
    }

    @Test
    public void rotationMovesOnAfterAPartnersShows() {
        assertEquals("a", next());
        AdSelector.onAdShown(context, "a", false);
        assertEquals("a", next());
        // a reaches its maxShowTime of 2 on this second show, so the changed flag goes up. The
        // next pick moves to b and lowers the flag.
        AdSelector.onAdShown(context, "a", false);
        assertTrue(AdPrefs.isAdChanged(context));
        assertEquals("b", next());
        assertFalse(AdPrefs.isAdChanged(context));
        assertEquals("b", next());
        assertTrue(AdSelector.isFullAd(context));
    }

    @Test
    public void aPartnerLeavesAfterItsDailyClicksAndTheDefaultAdFollows() {
        AdSelector.onAdClicked(context, "a", false, true);
        assertTrue(AdPrefs.isAdChanged(context));
        // This second click reaches a's maxClickTime of 2, so b is picked. Once b's click count
        // also sits at its limit of 5, only the default ad d is left.
        AdSelector.onAdClicked(context, "a", false, true);
        assertEquals("b", next());
        assertEquals("b", next());
        AdPrefs.setAdvertiserClickCount(context, "b", 5);
        assertEquals("d", next());
    }

    @Test
    public void cachedPartnersComeFirstUntilRemoved() throws Exception {
        // The wait list is one underscore-joined string. With x_b waiting, b comes back marked
        // isCache. Removing b leaves x, and later picks are no longer marked as cached.
        AdPrefs.setWaitLoadPartners(context, "x_b");
        JSONObject json = AdSelector.nextAdJson(context);
        assertEquals("b", json.getString("adPartnerId"));
        assertTrue(json.getBoolean("isCache"));
        AdSelector.removeCachedPartner(context, "b");
        assertEquals("x", AdPrefs.getWaitLoadPartners(context));
        assertFalse(AdSelector.nextAdJson(context).getBoolean("isCache"));

        AdPrefs.setWaitLoadPartners(context, "b");
        // One click on cached b drops it from the wait list, but b is still under its limit of 5,
        // so the changed flag stays down.
        AdSelector.onAdClicked(context, "b", true, true);
        assertEquals("", AdPrefs.getWaitLoadPartners(context));
        assertFalse(AdPrefs.isAdChanged(context));
    }

    @Test
    public void aCountingDownPartnerGivesWayToTheDefaultAd() {
        // The only partner here has countDownTime 60 and showType 2. A click on it sets its next
        // time into the future, and the default ad is picked until then.
        AdPrefs.setReaderSetting(context, "{\"ub\":2,\"adList\":[{\"advertiserId\":\"a\",\"adid\":[\"a1\"],"
                + "\"maxClickTime\":5,\"countDownTime\":60,\"showType\":2}],\"defaultAd\":{\"advertiserId\":\"d\"}}");
        assertEquals("a", next());
        AdSelector.onAdClicked(context, "a", false, false);
        assertTrue(AdPrefs.getNextTime(context, "a") > System.currentTimeMillis());
        assertEquals("d", next());
    }

    @Test
    public void rewardAdsRotateWithTheDaysRewardCount() throws Exception {
        assertTrue(AdSelector.hasRewardLeft(context));
        AdPrefs.setRewardTimeToday(context, 1);
        // With one reward used today, the list [a, b] yields b, whose video entry supplies
        // freeNumb 2. A list holding only a gives null for the same count.
        JSONObject json = AdSelector.buildRewardAdJson(context, Arrays.asList("a", "b"));
        assertEquals("b", json.getString("adPartnerId"));
        assertEquals("2", json.getString("freeNumb"));
        assertNull(AdSelector.buildRewardAdJson(context, Arrays.asList("a")));
        AdPrefs.setRewardTimeToday(context, 3);
        assertFalse(AdSelector.hasRewardLeft(context));
    }
}
