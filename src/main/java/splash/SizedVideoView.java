/*
 * A VideoView that measures itself as a square of the offered width, unless both stored video
 * dimensions are positive; then it uses those exact sizes.
 */
package splash;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

public class SizedVideoView extends VideoView {
	private int videoWidth;
	private int videoHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec);

        int w = 0, h= 0;

        
        w = View.MeasureSpec.getSize(widthMeasureSpec);
        // With a width spec of 720, the view measures 720 by 720 while either stored dimension is
        // 0.
        h = w;
        
        if(videoWidth>0 && videoHeight>0){
            w = videoWidth;
            h = videoHeight;
        }
        setMeasuredDimension(w, h);
    }
    
    public SizedVideoView(Context context) {
		super(context);
	}
}
