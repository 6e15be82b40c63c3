/*
 * Wraps one private SharedPreferences file behind a single shared instance, with typed reads and
 * writes plus flags and counters scoped to the current day. getInstance stores the application
 * context and opens the file once under a lock. The getters and setters use prefs and editor
 * without checks, so getInstance must first have run with a non-null context. Writes share one
 * editor and are applied asynchronously.
 */
package com.dz.ad.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dz.ad.dex.utils.DateFormatUtil;

public class PrefsManager {
    private static PrefsManager instance = new PrefsManager();
    private static Context appContext;
    private volatile SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private long expireHours = 24;
    public final String installDayKey = "dz.app.install.day";
    private final String userIdKey = "sp.user.id";

    // daily values: the key is prefixed with today's date
    public boolean getDailyBoolean(String key){
        return getBoolean(DateFormatUtil.formatNow("yyyyMMdd")+key,false);
    }

    public void setDailyBoolean(String key,boolean value){
        setBoolean(DateFormatUtil.formatNow("yyyyMMdd")+key,value);
    }

    public int getDailyInt(String key){
        return getInt(DateFormatUtil.formatNow("yyyyMMdd")+key,0);
    }

    public void setDailyInt(String key,int value){
        setInt(DateFormatUtil.formatNow("yyyyMMdd")+key,value);
    }

    private PrefsManager(){

    }

    public static PrefsManager getInstance(Context ctx){
        if(ctx!=null){
            // The application context is kept rather than the caller's, so no activity is held. A
            // null ctx reuses whatever context was stored before.
            appContext = ctx.getApplicationContext();
        }
        instance.initPrefs();
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    private void initPrefs(){
        // Double-checked, so the file is opened and the editor is created only once. prefs is set
        // last, so a thread that sees it non-null also finds editor set.
        if(prefs == null){
            synchronized (PrefsManager.class) {
                if(prefs == null&&appContext!=null) {
                    SharedPreferences pref = appContext.getSharedPreferences("ishugui.shareInfo", Context.MODE_PRIVATE);
                    editor = pref.edit();
                    prefs = pref;
                }
            }
        }

    }

    public String getString(String key){
        // Returns an empty string for a missing key.
        return prefs.getString(key,"");
    }

    public void setString(String key,String value){
        editor.putString(key,value).apply();
    }

    public int getInt(String key,int def){
        return prefs.getInt(key,def);
    }

    public void setInt(String key,int value){
        editor.putInt(key,value).apply();
    }
    public void setBoolean(String key,boolean value){
        editor.putBoolean(key,value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getSplashSetting() {
        return getString("ad.setting.splash");
    }

    public void setSplashSetting(String setting){
        setString("ad.setting.splash",setting);
    }
}
