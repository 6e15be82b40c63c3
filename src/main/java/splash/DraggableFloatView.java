/*
 * Lets a floating RelativeLayout be dragged over an Activity's decor view, and snaps it to the
 * left or right edge on release. Its position lives in the right and bottom margins of the
 * FrameLayout.LayoutParams passed in. The view edits those margins in place and reapplies them
 * with decorView.updateViewLayout, posted to the main looper. A DOWN inside the view records the
 * start point and margins, and each MOVE adds the finger's offset to them. An UP either snaps the
 * view and consumes the event, or, if the finger stayed within 5 px, reports a tap to the
 * FloatClickListener.
 */
package splash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ad.util.AdLogger;
import ad.util.AdRequestBuilder;

public class DraggableFloatView extends RelativeLayout {
    private float rawDownX;
    private float rawDownY;
    private int     viewWidth;
    private int     viewHeight;
    private int     marginRightStart;
    private int     marginBottomStart;
    private boolean pressed = false;
    /**
     * Starts as true, so an UP with no earlier DOWN is taken neither as a drag nor as a tap.
     */
    private boolean hasMoved = true;
    private FrameLayout.LayoutParams layoutParams;
    private float   touchDownY;
    private float   touchDownX;
    private Context context;
    private FloatClickListener clickListener;
    /**
     * Subtracted from the largest allowed bottom margin, so the top of the view stays at least
     * this many pixels below the top of the screen.
     */
    private int statusBarOffset;
    public DraggableFloatView(Activity context, FrameLayout.LayoutParams params, int stsOffset) {
        super(context);
        this.layoutParams = params;
        this.context = context;
        this.statusBarOffset = stsOffset;
    }

    /**
     * Hit test in screen coordinates: getLocationOnScreen gives the view's top-left corner, which
     * is compared with the event's raw position.
     */
    private boolean isTouchInside(View v, MotionEvent event){
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        return event.getRawX() > left && event.getRawX() < left + v.getWidth() && (event.getRawY() > top || event.getRawY() < top + v.getHeight());}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case  MotionEvent.ACTION_DOWN:
                if (isTouchInside(this, event)) {
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    // Zero means not measured yet, so the size is read on the first press and
                    // reused from then on.
                    if(viewWidth == 0){
                        AdLogger.info("get width value!!!");
                        viewWidth = getWidth();
                    }
                    if(viewHeight == 0){
                        viewHeight = getHeight();
                    }
                    this.marginRightStart = layoutParams.rightMargin;
                    this.marginBottomStart = layoutParams.bottomMargin;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    pressed = true;
                } else {
                    pressed = false;
                }
                // Cleared on each press and set once the finger strays more than 5 px on the screen.
                // A release without that counts as a tap.
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    updateViewPosition(event);
                }
                // The check uses the raw press point on either axis. Moving from (100, 200) to
                // (104, 206) changes Y by 6, which exceeds 5, so the release counts as a drag.
                if (Math.abs((int) event.getRawX() - rawDownX) > 5 || (Math.abs((int) event.getRawY() - rawDownY) > 5)) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if ((pressed && hasMoved)) {
                    int screenWidth = getScreenWidth();
                    int screenHeight = getScreenHeight();
                    // rightMargin + viewWidth / 2 is the distance from the view's centre to the
                    // right edge; past half the screen, the view snaps left. Example with screen
                    // 1080, view 150 and density 3 (10 dp = 30): a rightMargin of 600 gives 675 >
                    // 540, so it becomes 1080 - 30 - 150 = 900. A rightMargin of 200 gives 275 and
                    // snaps to 30.
                    if (screenWidth / 2 < layoutParams.rightMargin + viewWidth / 2) {
                        layoutParams.rightMargin = screenWidth - (int) (10 * AdRequestBuilder.getDisplayMetrics(context).density) - viewWidth;
                    } else {
                        layoutParams.rightMargin = (int) (10 * AdRequestBuilder.getDisplayMetrics(context).density);
                    }
                    float rawY = event.getRawY();
                    final ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                    // Recomputed from the whole vertical drag rather than the last MOVE. A press
                    // at rawY 1500, a release at 1200 and a start margin of 210 give 300 + 210 =
                    // 510.
                    layoutParams.bottomMargin = (int) (rawDownY - rawY + marginBottomStart);
                    if (layoutParams.bottomMargin > getScreenHeight() - viewHeight - statusBarOffset) {
                        layoutParams.bottomMargin = getScreenHeight() - viewHeight - statusBarOffset;
                    } else if (layoutParams.bottomMargin < 0) {
                        layoutParams.bottomMargin = 0;
                    }
                    AdLogger.info( "topMargin:   " + layoutParams.topMargin);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            decorView.updateViewLayout(DraggableFloatView.this, layoutParams);
                        }
                    });
                    AdLogger.info("ACTION_UP:   bottomMargin:  " + layoutParams.bottomMargin  + "  rule:  "  + (getScreenHeight() - viewHeight  - statusBarOffset) +
                            "  status:  " + statusBarOffset + "  height:  " +  viewHeight  + "  screentH:  " + getScreenHeight());
                    touchDownY = 0;
                    touchDownX = 0;
                    rawDownY = 0;
                    rawDownX = 0;
                    marginBottomStart = 0;
                    marginRightStart = 0;
                    pressed = false;
                    // Returning before super.onTouchEvent keeps a drag release from reaching the
                    // view's own click handling.
                    return true;
                } else if(!hasMoved && clickListener != null){
                    AdLogger.info("on click!!!");
                    clickListener.onClick();
                    hasMoved = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hasMoved = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void updateViewPosition(MotionEvent event) {
        AdLogger.info("updateViewPosition!!!");
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        final ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // The margins grow as the finger moves up or left: dragging 50 px left from a start margin
        // of 30 gives 80. The right margin keeps the view 10 dp from either screen edge.
        layoutParams.rightMargin = (int) (rawDownX - rawX + marginRightStart);
        if (layoutParams.rightMargin > getScreenWidth() - viewWidth - 10.0f * AdRequestBuilder.getDisplayMetrics(context).density) {
            layoutParams.rightMargin = (int) (getScreenWidth() - viewWidth - 10.0f * AdRequestBuilder.getDisplayMetrics(context).density);
        } else if (layoutParams.rightMargin < 10.0f * AdRequestBuilder.getDisplayMetrics(context).density) {
            layoutParams.rightMargin = (int) (10.0f * AdRequestBuilder.getDisplayMetrics(context).density);
        }
        layoutParams.bottomMargin = (int) (rawDownY - rawY + marginBottomStart);
        if (layoutParams.bottomMargin > getScreenHeight() -  viewHeight - statusBarOffset) {
            layoutParams.bottomMargin = getScreenHeight() -  viewHeight - statusBarOffset;
        } else if (layoutParams.bottomMargin < 0) {
            layoutParams.bottomMargin = 0;
        }
        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                decorView.updateViewLayout(DraggableFloatView.this, layoutParams);
            }
        });
    }

    // 获取手机屏幕的高
    private int getScreenHeight() {
        // Uses the Activity's display metrics, and falls back to the resource metrics if that
        // lookup throws. It is read fresh on every call, so rotation is picked up.
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        try {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        } catch (Exception e) {
            outMetrics = context.getResources().getDisplayMetrics();
        }
        return outMetrics.heightPixels;
    }

    // 获取手机屏幕的宽
    private int getScreenWidth() {
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        try {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        } catch (Exception e) {
            outMetrics = context.getResources().getDisplayMetrics();
        }
        return outMetrics.widthPixels;
    }

    /**
     * This listener is separate from View.setOnClickListener and receives only releases that were
     * not drags.
     */
    public void setFloatOnClickListener(FloatClickListener l){
        this.clickListener = l;
    }

    public interface FloatClickListener{
        void onClick();
    }
}
