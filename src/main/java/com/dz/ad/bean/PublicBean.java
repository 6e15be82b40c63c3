/*
 * Holds the status fields every reply carries and parses them; subclasses call parseJSON first,
 * then read their own keys.
 */
package com.dz.ad.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class PublicBean<T extends PublicBean> implements Serializable {
    /**
     * -1 stands for a reply that was not parsed or had no retCode, so isSuccess is false until a
     * retCode of 0 is read.
     */
    private int retCode = -1;
    private int isExpire = -1;
    private String retMsg;

    public T parseJSON(JSONObject jsonObj) {
        // Returns null without touching any field; subclasses ignore this result and return
        // themselves.
        if (jsonObj == null)
            return null;
        retCode = jsonObj.optInt("retCode", -1);
        isExpire = jsonObj.optInt("isExpire", -1);
        retMsg = jsonObj.optString("retMsg");
        return (T) this;
    }

    public boolean isSuccess() {
        return retCode == 0;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getRetCode() {
        return retCode;
    }

    public boolean isTokenExpire() {
        return isExpire == 1;
    }

    public boolean isEmpty(List list) {
        return list == null || list.size() <= 0;
    }
}
