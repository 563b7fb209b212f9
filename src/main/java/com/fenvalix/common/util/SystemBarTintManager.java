/*
 * Adds two hidden full-width views to an activity's decor view: one pinned to the top at the
 * status bar's height, one to the bottom at the navigation bar's height. Callers then show each
 * one and colour both together through the setters, which only change the visibility or background
 * of the views the constructor created. Heights are read from the platform's dimension resources
 * by name and fall back to zero when a name is missing.
 */
package com.fenvalix.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws a tint colour behind the translucent status bar (and optionally the navigation bar)
 * with plain views added to the window's decor view.
 */
public class SystemBarTintManager {
    private final View mStatusBarTintView;
    private final View mNavBarTintView;

    /**
     * When rootView is given and fullScreen is false, rootView gets a top padding of the status
     * bar's height so its content stays below the tinted bar.
     */
    public SystemBarTintManager(Activity activity, ViewGroup rootView, boolean fullScreen) {
        // The decor view is cast to ViewGroup so the tint views can be added; their gravity only
        // takes effect if it lays children out as a FrameLayout does.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int statusBarHeight = getSystemDimension(activity.getResources(), "status_bar_height");
        mStatusBarTintView = addTintView(decorView, statusBarHeight, Gravity.TOP);
        mNavBarTintView = addTintView(decorView,
                getSystemDimension(activity.getResources(), "navigation_bar_height"), Gravity.BOTTOM);
        if (rootView != null && !fullScreen) {
            rootView.setPadding(rootView.getPaddingLeft(), statusBarHeight,
                    rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Both bars always share one colour; colouring them differently needs a change here.
     */
    public void setTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
        mNavBarTintView.setBackgroundColor(color);
    }

    private static View addTintView(ViewGroup decorView, int height, int gravity) {
        View view = new View(decorView.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        // Views start GONE, so nothing is drawn until a setter enables them.
        view.setVisibility(View.GONE);
        decorView.addView(view);
        return view;
    }

    private static int getSystemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the resource was not found, so the height becomes 0 and that
        // tint view has no height.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
