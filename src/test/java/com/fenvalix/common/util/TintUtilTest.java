/*
 * Checks TintUtil under Robolectric. The one-argument call must set the translucent status flag
 * and leave a visible decor child whose background is the colour 0xFF3F51B5. The four-argument
 * call must pad the root view's top by the status bar height, unless full screen is requested.
 */
package com.fenvalix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintUtilTest {

    @Test
    public void tintShowsTheAppColourBehindATranslucentStatusBar() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        TintUtil.tint(activity);

        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tint view's position among the decor's children is not fixed, so every child is
        // scanned and any match counts.
        boolean tinted = false;
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            tinted |= child.getVisibility() == View.VISIBLE && child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == 0xFF3F51B5;
        }
        assertTrue(tinted);
    }

    @Test
    public void rootViewIsPaddedBelowTheStatusBarOnlyWhenNotFullScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        int statusBarHeight = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Guards the padding checks: if the height were 0, padded and unpadded views would both
        // report 0 and the test could not tell them apart.
        assertTrue(statusBarHeight > 0);

        FrameLayout padded = new FrameLayout(activity);
        TintUtil.tint(activity, 0xFF000000, padded, false);
        assertEquals(statusBarHeight, padded.getPaddingTop());

        FrameLayout fullScreen = new FrameLayout(activity);
        TintUtil.tint(activity, 0xFF000000, fullScreen, true);
        // With fullScreen true no padding is applied, so the fresh FrameLayout keeps its default
        // top padding of 0.
        assertEquals(0, fullScreen.getPaddingTop());
    }
}
