/*
 * Gives a ViewPager a parallax swipe. For each page near the centre, it shifts one inner view,
 * found by its id, against the swipe and scales the page by a factor taken from scaleOffset. Pages
 * with no such inner view are left alone.
 */
package com.melvitra;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    private int parallaxViewId;
    private int scaleOffset = 0;
    private float parallaxFactor = 0.2f;

    public ParallaxPageTransformer(int viewId) {
        super();
        this.parallaxViewId = viewId;
    }
    @Override
    public void transformPage(View view, float position) {
        View parallaxView = view.findViewById(parallaxViewId);

        // Above Honeycomb the View setters are called directly; otherwise the same maths goes
        // through ViewCompat.
        if (parallaxView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Only pages partly on screen, with position strictly between -1 and 1, are changed;
            // others keep their last transform. For example, position 0.5, an inner width of 1000
            // and a factor of 0.2 give a translationX of -100.
            if (position > -1.0f && position < 1.0f) {
                // shift the inner view against the page movement
                parallaxView.setTranslationX(-(position * parallaxView.getWidth() * parallaxFactor));

                // With scaleOffset 0, a 1080-wide page gives (1080 - 0) / 1080 = 1.0, so the scale
                // is 1.
                float scale = (view.getWidth() - scaleOffset) / (float) view.getWidth();

                if (position == 0.0f) {
                    //reset scale when view is active
                    view.setScaleX(1);
                    view.setScaleY(1);
                } else {
                    view.setScaleX(scale);
                    view.setScaleY(scale);

                }
            }
        } else {
            // The null check is repeated because this branch also runs on newer SDKs when the
            // inner view is missing.
            if (parallaxView != null) {
                if (position > -1.0f && position < 1.0f) {
                    ViewCompat.setTranslationX(parallaxView, -(position * parallaxView.getWidth() * parallaxFactor));

                    float scale = (view.getWidth() - scaleOffset) / (float) view.getWidth();

                    if (position == 0.0f) {
                        ViewCompat.setScaleX(view, 1);
                        ViewCompat.setScaleY(view, 1);
                    } else {
                        ViewCompat.setScaleY(view, scale);
                        ViewCompat.setScaleX(view, scale);
                    }
                }
            }
        }
    }
}
