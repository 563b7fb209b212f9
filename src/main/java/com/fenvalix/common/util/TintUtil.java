/*
 * Applies a tinted status bar to an activity: the shorter overloads fill in defaults (a fixed
 * color resource, no root view, full screen) and chain down to the four-argument version, which
 * makes the status bar translucent and hands the tinting to a SystemBarTintManager.
 */
package com.fenvalix.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class TintUtil {

    public static SystemBarTintManager tint(Activity activity) {
        return tint(activity, activity.getResources().getColor(2131099685));
    }

    public static SystemBarTintManager tint(Activity activity, int color) {
        return tint(activity, color, null);
    }

    public static SystemBarTintManager tint(Activity activity, int color, ViewGroup rootView) {
        return tint(activity, color, rootView, true);
    }
    public static SystemBarTintManager tint(Activity activity, int color, ViewGroup rootView, boolean fullScreen) {
        // Below KitKat the window is left unchanged and null is returned, so callers must
        // null-check the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity, rootView, fullScreen);

            tintManager.setStatusBarTintEnabled(true);
            // Only the status bar is tinted; the navigation bar tint stays disabled.
            tintManager.setNavigationBarTintEnabled(false);
            tintManager.setTintColor(color);
            return tintManager;
        }
        return null;
    }

}
