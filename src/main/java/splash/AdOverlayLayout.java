/*
 * Hosts an ad as a layout added straight to the window manager. It records where a touch went down
 * and where it came up, so the points can be reported as raw pixels or scaled to a 0–1000 grid.
 * Pressing back, or a close-system-dialogs broadcast (sent for instance when the home key is
 * pressed), removes the view, fires the dismiss callback and unregisters the receiver. The
 * receiver is created and registered on every attach, and unregistered on detach or on dismissal.
 */
package splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import ad.util.AdLogger;

public class AdOverlayLayout  extends RelativeLayout{
	/**
	 * Null until the first attach, when a new receiver is made; unregistering is skipped while it
	 * is null.
	 */
	HomeKeyReceiver homeReceiver;
	/**
	 * Touch positions in this view's local pixels, overwritten by each new gesture; all are 0.0
	 * until the first touch.
	 */
	double upX;
	double upY;
	double downX;
	double downY;
	public interface DismissCallback {
		public void onDismiss();
	}
	
	/**
	 * Must be set by the owner before a back press or close-dialogs broadcast, since dismissal
	 * calls it without a check.
	 */
	DismissCallback dismissCallback;
    /**
     * Holds a back-reference to the overlay, set in onAttachedToWindow right after the receiver is
     * made.
     */
    class HomeKeyReceiver extends BroadcastReceiver{
		AdOverlayLayout overlay;

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
				try {
					((WindowManager)overlay.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
					overlay.dismissCallback.onDismiss();
					overlay.unregisterHomeReceiver();
				} catch (Exception e) {
					e.printStackTrace();
				}
				AdLogger.log("receive   click home key!!!");
			}			
		}

    	
    }
    
    /**
     * Removing the view triggers onDetachedFromWindow, which also calls this, so a second
     * unregister can throw; the catch absorbs that.
     */
    private void unregisterHomeReceiver(){
    	try{
    		if(homeReceiver!=null){
    			getContext().unregisterReceiver(homeReceiver);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			    downX = event.getX();
			    downY = event.getY();
			    AdLogger.log("chapin ad down X= " + downX + "    down Y = " + downY +  
			                         "---------down X = " + event.getX() + " down Y = " + event.getY());
				break;
				case MotionEvent.ACTION_UP:
					 upX = event.getX();
			         upY = event.getY();
			         AdLogger.log("chapin ad up X= " + upX + "    up Y = " + upY + 
			                           "---------up X = " + event.getX() + " up Y = " + event.getY());
				break;		
		}
		return super.dispatchTouchEvent(event);
    }
    
    /**
     * Each double is cut to an int and stored as a string, e.g. a downX of 123.7 becomes "123";
     * the result is empty only if building the JSON throws.
     */
    public String getAbsoluteCoord() {
    	String ret = "";
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("down_x", String.valueOf((int)downX));
			obj.put("down_y", String.valueOf((int)downY));
			obj.put("up_x", String.valueOf((int)upX));
			obj.put("up_y", String.valueOf((int)upY));
			ret = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
    
    /**
     * Scales to a 0–1000 grid: with width 720 and downX 360, 1000/720*360 = 500. Before layout,
     * width is 0, so 1000/0.0 is Infinity and the int cast gives Integer.MAX_VALUE, or 0 when the
     * coordinate is also 0.
     */
    public String getRelativeCoord() {
    	String ret = "";
    	JSONObject obj = new JSONObject();
    	try {
    		double width = this.getWidth();
    	    double height = this.getHeight();
    	    AdLogger.log("Interstial ad width= " + width + " height= " + height);
			obj.put("down_x", String.valueOf((int)(1000/width * downX)));
			obj.put("down_y", String.valueOf((int)(1000/height * downY)));
			obj.put("up_x", String.valueOf((int)(1000/width * upX)));
			obj.put("up_y", String.valueOf((int)(1000/height * upY)));
			ret = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
		
	}
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Both the DOWN and UP back events are consumed, so removal runs twice; on the second run
    	// removeView throws and is caught, so the callback is not called again.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		try {
				((WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
				dismissCallback.onDismiss();
				unregisterHomeReceiver();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		AdLogger.log("receive   click back key!!!");
    		return true;
    	}else{
    		return super.dispatchKeyEvent(event);
    	}
    }
    
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Each attach makes a new receiver, so a re-attach after a detach registers again.
    	homeReceiver = new HomeKeyReceiver();
    	homeReceiver.overlay = this;
    	getContext().registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	AdLogger.log("onDetachedFromWindow");
    	unregisterHomeReceiver();
    }
    
    public AdOverlayLayout(Context context){
    	super(context);	
    }
    
    
}
