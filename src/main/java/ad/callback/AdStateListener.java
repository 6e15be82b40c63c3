/*
 * Lifecycle contract an ad uses to report back: prepare, shown, clicked, failed, idle and close,
 * with the ad's info, code, partner and report fields.
 */
package ad.callback;

import com.dz.ad.bean.AdInfo;

import java.util.HashMap;

/**
 * What an ad reports to the app, which hands this in. Codes: "1" shown, "2" clicked, "4" failed.
 */
public interface AdStateListener {

    void onPrepare();

    void onShown(AdInfo adInfo, String code, String partner, HashMap<String, String> report);

    void onClicked(AdInfo adInfo, String code, String partner, HashMap<String, String> report);

    void onFailed(AdInfo adInfo, String code, String partner);

    void onIdle();

    void onClose();
}
