package com.infideap.drawerbehavior;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stand-in for the drawer library's 3D drawer layout, which no registry serves: a plain DrawerLayout
 * that opens and closes as usual. The four look setters that MainActivity.configureDrawer calls
 * change nothing here.
 */
public class Advance3DDrawerLayout extends DrawerLayout {

    public Advance3DDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewScale(int gravity, float percentage) {
    }

    public void setRadius(int gravity, float radius) {
    }

    public void setViewElevation(int gravity, float elevation) {
    }

    public void setViewRotation(int gravity, float degree) {
    }
}
