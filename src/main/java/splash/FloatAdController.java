/*
 * Puts a draggable floating ad onto an Activity's decor view one second after construction. The ad
 * is a 50 dp picture with a 30 dp close icon to its right, placed bottom-right with margins of 10
 * dp and 70 dp. The delay runs on a background thread, which then posts showFloatView to the main
 * looper. Tapping the float reports a click, removes the float, reports dismissal and opens an ad
 * page. The close icon only removes the float and reports dismissal. context is cast to Activity
 * throughout, so it must be one.
 */
package splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import com.fenvezo.union.AdView;

import ad.util.AdLogger;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;

public class FloatAdController {
    private Context context;
    private DraggableFloatView floatView;
    private boolean isShowing = false;
    AdView adView;;
    public FloatAdController(Activity activity, AdView adView, String slotID) {
        this.context = activity;
        this.adView = adView;
        new Thread(new Runnable() {
            @Override
            public void run() {
                    try {
                        // If the sleep is interrupted, the stack trace is printed and the float is
                        // still shown.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showFloatView();
                        }
                    });
                }
        }).start();

    }
    /**
     * Looks up the platform's status bar height resource by name and returns 0 when it is not
     * found. DraggableFloatView uses the value as its top limit.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void showFloatView(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.rightMargin = (int) (10 * AdRequestBuilder.getDisplayMetrics(context).density);
        params.bottomMargin = (int) (70 * AdRequestBuilder.getDisplayMetrics(context).density);
        // Clears the children of any earlier float and drops the reference before a new one is
        // built.
        if (floatView != null) {
            floatView.removeAllViews();
            floatView = null;
        }
        // The same params object goes to DraggableFloatView and to decorView.addView below, and
        // the drag view edits its margins in place before each updateViewLayout.
        floatView = new DraggableFloatView((Activity)context, params, getStatusBarHeight());
        ImageView pic = new ImageView(context);
        pic.setImageBitmap(FenvezoPolyUtils.loadBitmap("test_cal.png"));
        RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                (int) (50 * AdRequestBuilder.getDisplayMetrics(context).density),
                (int) (50 * AdRequestBuilder.getDisplayMetrics(context).density));
        picParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        picParams.topMargin = (int) (30 * AdRequestBuilder.getDisplayMetrics(context).density);
        // generateViewId needs API 17. Older versions take an id from AdUtil.nextId. Either
        // way pic needs an id for the RIGHT_OF rule.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            pic.setId(AdUtil.nextId());
        } else {
            pic.setId(View.generateViewId());
        }
        floatView.addView(pic, picParams);

        ImageView close = new ImageView(context);
        close.setImageBitmap(FenvezoPolyUtils.loadBitmap("ad_close.png"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                (int) (30 * AdRequestBuilder.getDisplayMetrics(context).density),
                (int) (30 * AdRequestBuilder.getDisplayMetrics(context).density));
        closeParams.addRule(RelativeLayout.RIGHT_OF, pic.getId());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        floatView.addView(close, closeParams);
        // Setting this listener makes floatView clickable, and DraggableFloatView passes releases
        // that were not drags to super.onTouchEvent, which delivers them here. The order is the
        // click callback, then removal with a dismissal callback, then the click monitor, then the
        // ad page.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.getListener().onAdClick("");
                try {
                    ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                    floatView.removeAllViews();
                    decorView.removeView(floatView);
                    floatView = null;
                    adView.getListener().onAdDismissed();
                    isShowing = false;
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                sendClickMonitor();
                openAdPage();
                System.gc();
            }
        });
        ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        floatView.setFocusable(false);
        floatView.setFocusableInTouchMode(false);
        isShowing = true;
        // The decor view is a FrameLayout, so the RIGHT | BOTTOM gravity and the margins in params
        // decide where the float sits.
        decorView.addView(floatView, params);
        if (!isShowing) {
            floatView.setVisibility(View.GONE);
        } else {
            sendImpressionMonitor();
        }

    }

    /**
     * Starts an explicit activity named by AdUtil in a new task, with the page passed in the "url"
     * extra. If no such activity exists, the page is handed to AdUtil.openInBrowser.
     */
    private void openAdPage(){
        if (AdUtil.hasAppActivity(context)) {
            Intent it = new Intent();
            it.setClassName(context, AdUtil.getAppActivityName());
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("url", "https://cpu.baidu.com/1032/YOUR_APP_ID");
            it.putExtra("extra","");
            context.startActivity(it);
        } else {
            AdUtil.openInBrowser(context, "https://cpu.baidu.com/1032/YOUR_APP_ID", 1, new JSONObject());
        }
    }

    private void sendClickMonitor(){
        AdLogger.info("send click monitor!!!");
    }

    private void sendImpressionMonitor(){
        AdLogger.info("send Impression monitor!!!");
    }

    /**
     * Does nothing once floatView is null, so repeated calls report dismissal at most once per
     * shown float. If removal throws, the error is only logged and the state stays as it was.
     */
    public void close(){
        if (floatView != null) {
            try {
                ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                floatView.removeAllViews();
                decorView.removeView(floatView);
                floatView = null;
                adView.getListener().onAdDismissed();
                isShowing = false;
            } catch (Exception e) {
                AdLogger.error(e);
            }
        }
    }
}
