/*
 * Callbacks for a native ad load: a failure message, or readiness with a JSON object.
 */
package com.fenvezo.union;

import org.json.JSONObject;

public interface NativeAdListener2 {
  public abstract void onAdFailed(String msg);
  
  public abstract void onAdReady(JSONObject ad);
}
