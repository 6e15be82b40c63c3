/*
 * Reports the default display size in pixels, either for a given context or through a lazily
 * created singleton that takes the global context on first use. Each call queries the
 * WindowManager again. A result of -1 means no context or window service was available.
 */
package com.dz.ad.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import ad.config.AdTypeCodes;

public class ScreenUtils {

  private Context context;
  private int cachedSize = -1;
  private static volatile ScreenUtils instance;

  private ScreenUtils(){

  }

  public static ScreenUtils getInstance(){
    // Double-checked locking on a volatile field creates at most one instance.
    if(instance == null){
      synchronized (ScreenUtils.class) {
        if(instance == null) {
          instance = new ScreenUtils();
        }
      }
    }
    return instance;
  }

  public static Point getScreenSize(Context ctx) {
    if (ctx != null) {
      WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      if (wm != null) {
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point;
      }
    }
    return null;
  }

  public int getScreenWidth() {
    // The context is fetched once and kept. If it is still null, the next call tries again.
    if(context==null){
      context = AdTypeCodes.getContext();
    }
    Point p = getScreenSize(context);
    return p != null ? p.x : -1;
  }

  public int getScreenHeight() {
    if(context==null){
      context = AdTypeCodes.getContext();
    }
    Point p = getScreenSize(context);
    return p != null ? p.y : -1;
  }

}
