/*
 * Covers several ad helpers: AdInfo's JSON round trip with its put and clone behaviour, copying an
 * AdInfo through AdUtils, and report maps. It also covers the splash setting read through
 * PrefsManager, partner app ids taken from AdPrefs' common setting via AdTypeCodes, where the ad
 * logo is placed, and date-prefixed daily values. setUp calls AdTypeCodes.init with the
 * application context, which the context-free getSplashAdInfo and getAppId calls depend on.
 */
package com.dz.ad.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.config.AdTypeCodes;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.bean.SplashAdInfo;
import com.dz.ad.dex.utils.AdPrefs;
import com.dz.ad.dex.utils.DateFormatUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdTypeCodes.init(context);
    }

    @Test
    public void adInfoParsesItsDataAndPutAddsOnlyNewKeys() throws Exception {
        AdInfo info = new AdInfo().parseJSON(new JSONObject(
                "{\"retCode\":0,\"data\":{\"adId\":\"x\",\"adPartnerId\":\"p\",\"lastSaveTime\":5}}"));
        assertEquals("x", info.adId);
        assertEquals(5, info.lastSaveTime);
        // put leaves an existing key alone, so adId stays x. A key put through the clone still
        // shows up in the original's data.
        info.put("adId", "y");
        info.clone().put("extra", 1);
        JSONObject data = info.toJson().getJSONObject("data");
        assertEquals("x", data.getString("adId"));
        assertEquals(1, data.getInt("extra"));

        // A non-zero retCode leaves the fields unset, and put then adds nothing to the data.
        AdInfo failed = new AdInfo().parseJSON(new JSONObject("{\"retCode\":1,\"data\":{\"adId\":\"x\"}}"));
        failed.put("extra", 1);
        assertNull(failed.adId);
        assertFalse(failed.toJson().getJSONObject("data").has("extra"));

        AdInfo copy = new AdInfo();
        AdUtils.fillAdInfo(copy, AdUtils.adInfoToJson(info));
        assertEquals("p", copy.adPartnerId);
        // The report map holds one entry of its own plus two from the ad, so a null ad leaves a
        // single entry.
        assertEquals(2, AdUtils.buildReportMap("i.png", info).size() - 1);
        assertEquals(1, AdUtils.buildReportMap("i.png", null).size());
    }

    @Test
    public void splashSettingComesFromPrefsThroughTheInitContext() {
        // adid is given as a list, and getAdid returns its first element, s1.
        PrefsManager.getInstance(context).setSplashSetting("{\"retCode\":0,\"defaultAd\":{\"advertiserId\":\"1\","
                + "\"adid\":[\"s1\",\"s2\"],\"maxShowTime\":3},\"adList\":[{\"advertiserId\":\"2\",\"adid\":[\"t1\"]}]}");
        SplashAdInfo info = AdUtils.getSplashAdInfo();
        assertEquals("s1", info.getDefaultAd().getAdid());
        assertEquals(3, info.getDefaultAd().getMaxShowTime());
        assertEquals("2", info.getAdList().get(0).getAdvertiserId());
        // A string that does not parse as JSON makes getSplashAdInfo return null rather than
        // throw.
        PrefsManager.getInstance(context).setSplashSetting("{");
        assertNull(AdUtils.getSplashAdInfo());
    }

    @Test
    public void partnerIdsComeFromTheCommonSettingOnceItIsStored() {
        // Clearing cachedConfig makes the next lookup read the stored common setting, and with
        // that setting empty, getAppId returns an empty string.
        AdPrefs.cachedConfig = null;
        AdPrefs.setCommonSetting(context, "");
        assertEquals("", AdTypeCodes.getAppId("1"));
        AdPrefs.setCommonSetting(context, "{\"appIds\":{\"1\":\"bd\"},\"tokenPrefix\":\"t\"}");
        assertEquals("bd", AdTypeCodes.getAppId("1"));
        assertEquals("t", AdTypeCodes.getTokenPrefix());
    }

    @Test
    public void adLogoSitsBottomRight() {
        FrameLayout frame = new FrameLayout(context);
        AdUtils.addAdLogo(context, frame);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
        // In a FrameLayout the logo is 23 dp wide, converted with DensityUtils, and anchored by
        // gravity to the bottom-right corner. In a RelativeLayout the placement comes from
        // alignment rules, bottom among them.
        assertEquals(DensityUtils.dip2px(context, 23), lp.width);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
        RelativeLayout relative = new RelativeLayout(context);
        AdUtils.addAdLogo(context, relative);
        ImageView logo = (ImageView) relative.getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) logo.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(res.R.drawable.ad_logo, shadowDrawable(logo));
    }

    private static int shadowDrawable(ImageView view) {
        // Robolectric's shadow records the resource id the view's background drawable was created
        // from.
        return org.robolectric.Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dailyValuesAreKeptUnderTodaysDate() {
        PrefsManager prefs = PrefsManager.getInstance(context);
        prefs.setDailyInt("k", 3);
        assertEquals(3, prefs.getDailyInt("k"));
        // A daily value is stored under today's date in yyyyMMdd form followed by the key, so
        // another day builds a different key and reads the default.
        assertEquals(3, prefs.getInt(DateFormatUtil.formatNow("yyyyMMdd") + "k", 0));
        prefs.setDailyBoolean("b", true);
        assertEquals(true, prefs.getBoolean(DateFormatUtil.formatNow("yyyyMMdd") + "b", false));
    }
}
