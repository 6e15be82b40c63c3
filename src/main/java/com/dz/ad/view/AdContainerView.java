/*
 * A View used as a marker in a layout; it carries the shown ad's AdInfo and partner type in public
 * fields.
 */
package com.dz.ad.view;

import android.content.Context;
import android.view.View;

import com.dz.ad.bean.AdInfo;

/**
 * Draws nothing: it marks a layout that shows an ad, and carries that ad's info and partner type.
 */
public class AdContainerView extends View {

    /**
     * Public and assigned from outside; this class never sets them.
     */
    public AdInfo adInfo;
    public String adType;

    public AdContainerView(Context context) {
        super(context);
    }
}
