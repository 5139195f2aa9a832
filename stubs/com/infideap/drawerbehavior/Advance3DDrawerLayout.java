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

    public void c(int gravity, float scale) {
    }

    public void a(int gravity, int elevation) {
    }

    public void b(int gravity, int rotation) {
    }

    public void d(int gravity, int radius) {
    }
}
