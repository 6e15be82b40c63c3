/*
 * Lazy singleton that loads an image url into an ImageView through AQuery, tied to the given
 * Activity.
 */
package com.dzbook.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * 图片加载
 */
public class ImageLoaderUtils {

    private static ImageLoaderUtils instance;

    public static synchronized ImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtils();
        }
        return instance;
    }

    public void load(Activity activity, ImageView imageView, String url) {
        // A new AQuery is made for each call, bound to the activity passed in.
        new AQuery(activity).id(imageView).image(url);
    }
}
