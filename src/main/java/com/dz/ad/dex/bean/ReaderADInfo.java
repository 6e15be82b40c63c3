/*
 * Parses the reader ad setup reply: an on/off switch, a display type, reward and button limits,
 * mode flags, one fallback ADConf, a list of ADConf entries and a list of reward videos. parseJSON
 * runs the base status parse, reads the scalar keys with their own defaults, and passes the arrays
 * to JsonListParser. isFullAD and isUseB2 turn the stored numbers into yes-or-no answers.
 */
package com.dz.ad.dex.bean;

import com.dz.ad.dex.utils.JsonListParser;

import java.util.List;

import org.json.JSONObject;

public class ReaderADInfo extends PublicBean<ReaderADInfo> {
    private boolean adSwitch;
    private int type;

    private int maxReward;
    private int uModel;
    private int useBMode;
    private int readerVidoButtonMaxCount;

    private ADConf defaultAd;
    private List<ADConf> adList;

    private List<ReWardVideoBean> reWardVideoBeans;

    public int getuModel() {
        return uModel;
    }

    public int getMaxReward() {
        return maxReward;
    }

    public List<ReWardVideoBean> getReWardVideoBeans() {
        return reWardVideoBeans;
    }

    public List<ADConf> getAdList() {
        return adList;
    }

    public void setAdList(List<ADConf> adList) {
        this.adList = adList;
    }

    public ADConf getDefaultAd() {
        return defaultAd;
    }

    public void setDefaultAd(ADConf defaultAd) {
        this.defaultAd = defaultAd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(boolean adSwitch) {
        this.adSwitch = adSwitch;
    }

    public boolean isFullAD() {
        // True only for type 2; a missing key gives 0.
        return 2 == type;
    }

    public boolean isUseB2() {
        // The "ub" key defaults to 1, so this is false unless the reply sends 2.
        return useBMode == 2;
    }

    public int getReaderVidoButtonMaxCount() {
        return readerVidoButtonMaxCount;
    }

    @Override
    public ReaderADInfo parseJSON(JSONObject jsonObj) {
        super.parseJSON(jsonObj);
        if (jsonObj != null) {
            adSwitch = jsonObj.optBoolean("adSwitch");
            type = jsonObj.optInt("type");
            // Defaults to 10 when "maxReward" is missing.
            maxReward = jsonObj.optInt("maxReward", 10);
            // Read from the "watchVideoCount" key, defaulting to 0.
            readerVidoButtonMaxCount = jsonObj.optInt("watchVideoCount", 0);
            useBMode = jsonObj.optInt("ub", 1);
            // -1 marks a reply without "uModel".
            uModel = jsonObj.optInt("uModel", -1);
            // ADConf.parseJSON returns itself even for null input, so defaultAd is non-null with
            // default values when "defaultAd" is missing.
            defaultAd = new ADConf().parseJSON(jsonObj.optJSONObject("defaultAd"));
            adList = JsonListParser.parseAdConfs(jsonObj.optJSONArray("adList"));
            // Reward videos come from the "video" array.
            reWardVideoBeans = JsonListParser.parseRewardVideos(jsonObj.optJSONArray("video"));
        }
        return this;
    }
}
