/*
 * Converts org.json arrays into lists of ADConf, ReWardVideoBean or non-empty strings, in array
 * order. Each parser returns null for a null or empty array rather than an empty list, and on a
 * JSONException it stops and returns whatever was added before the failing element.
 */
package com.dz.ad.dex.utils;

import android.text.TextUtils;

import com.dz.ad.dex.bean.ADConf;
import com.dz.ad.dex.bean.ReWardVideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListParser
{

    public static boolean isNonEmpty(JSONArray jsonArray)
    {
        if(jsonArray != null && jsonArray.length() > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static ArrayList<ADConf> parseAdConfs(JSONArray jsonArray){
    	ArrayList<ADConf> result = null;
        try {
        	if(isNonEmpty(jsonArray)){
        		result = new ArrayList<ADConf>();
        		for(int i=0;i<jsonArray.length();i++){
        			JSONObject obj = jsonArray.getJSONObject(i);
        			if(obj != null){
        				ADConf conf = new ADConf();
        				// The object returned by parseJSON is what gets added, not necessarily the
        				// new ADConf.
        				conf = conf.parseJSON(obj);
        				result.add(conf);
        			}
        		}
        	}
		} catch (JSONException e) {
			DexLog.printException(e);
		}
    	return result;
    }
    
    public static ArrayList<ReWardVideoBean> parseRewardVideos(
			JSONArray jsonArray) {
		ArrayList<ReWardVideoBean> beans = null;
		try {
			if (isNonEmpty(jsonArray)) {
				beans = new ArrayList<ReWardVideoBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					if (obj != null) {
						ReWardVideoBean reward = new ReWardVideoBean();
						// Adds the object parseJSON returns, as parseAdConfs does.
						beans.add(reward.parseJSON(obj));
					}
				}
			}
		} catch (JSONException e) {
			DexLog.printException(e);
		}
		return beans;
	}
    
    public static ArrayList<String> parseStrings(JSONArray jsonArray) {
		ArrayList<String> result = null;
		String str = "";
		try {
			if (isNonEmpty(jsonArray)) {
				result = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					str = jsonArray.getString(i);
					// Empty entries are dropped, so the list can end up empty even for a non-empty
					// array.
					if (!TextUtils.isEmpty(str)) {
						result.add(str);
					}
				}
			}
		} catch (JSONException e) {
			DexLog.printException(e);
		}
		return result;
	}
}
