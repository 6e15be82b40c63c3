/*
 * Callback set for one ad's lifecycle: a successful or failed load, show, a click with its url,
 * dismissal, switch and exposure.
 */
package com.fenvezo.union;

public interface AdListener {
  public abstract void onAdReady();
  
  public abstract void onAdFailed(String error);
  
  public abstract void onAdShow();
  
  public abstract void onAdClick(String url);
  
  public abstract void onAdDismissed();
  
  public abstract void onAdSwitch();
  
  public abstract void onAdExposure();
}
