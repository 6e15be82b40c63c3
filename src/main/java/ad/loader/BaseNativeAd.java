/*
 * Holds the shared state and lifecycle for native ad loaders: the context, theme colors, an
 * expanded flag and one AdShowCallback. Each subclass calls super.load() first, which prepares its
 * image loader and clears the callback. setExpanded() records the flag and forwards it to whatever
 * callback the subclass installed while rendering.
 */
package ad.loader;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.callback.AdShowCallback;
import ad.callback.AdStateListener;
import com.dz.ad.bean.AdInfo;
import res.R;

public abstract class BaseNativeAd {

    protected Context mContext;

    protected boolean isForceHighLight; // 强制使用高亮样式

    protected int textColor = 0;
    protected int subTextColor = 0;

    private AdShowCallback mAdShowListener;
    /**
     * Subclasses read this at render time to decide whether to schedule an impression immediately
     * or wait for a later setExpanded(true).
     */
    protected boolean expanded;

    public BaseNativeAd(Context context, boolean isForceHighLight, int textColor, int subTextColor) {
        this.isForceHighLight = isForceHighLight;
        this.textColor = textColor;
        this.subTextColor = subTextColor;
        mContext = context;
    }

    protected abstract void initQuery();

    public abstract void release();

    /**
     * Loaders that draw with AQuery depend on initQuery() here to create it before renderAd()
     * runs. Clearing the callback detaches the previous ad's expand tracking.
     */
    public void load(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        initQuery();
        setListener(null);
    }

    public void setListener(AdShowCallback listener) {
        mAdShowListener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (mAdShowListener != null) {
            mAdShowListener.onExpandChanged(expanded);
        }
    }

    /**
     * 颜色适配
     *
     * @param title 标题
     * @param desc  描述文字
     */
    protected void applyTheme(TextView title, TextView desc,
                              boolean forceHighLight, int textColor, int subTextColor) {
        // A textColor of 0 means no theming: nothing changes, not even the stored fields.
        // Otherwise the arguments replace the stored values, and forceHighLight swaps both colors
        // for fixed resource colors. A null desc is skipped by setColor.
        if (mContext == null || textColor == 0) {
            return;
        }
        isForceHighLight = forceHighLight;
        this.textColor = textColor;
        this.subTextColor = subTextColor;
        setColor(title, isForceHighLight ? mContext.getResources().getColor(R.color.color_100_FFFFFF) : textColor);
        setColor(desc, isForceHighLight ? mContext.getResources().getColor(R.color.color_50_FFFFFF) : subTextColor);
    }

    public void setColor(TextView textView, int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }
}
