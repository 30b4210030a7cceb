/*
 * Static helpers that read screen size, density and orientation from a Context. Each metrics call
 * builds a fresh DisplayMetrics, so a null Context or a missing WindowManager yields one with all
 * values zero.
 */
package com.bravavel.shiming;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class UiHelper {
    public static final String TAG = "UiHelper";

    // 获取像素信息
    public static DisplayMetrics getDisplayMetrics(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = null;

        if (context != null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
        }
        return metrics;
    }

    // 获取屏幕宽度
    public static int getScreenWidth(Context context) {

        return getDisplayMetrics(context).widthPixels;
    }

    // dp-px
    public static float dp2px(Context context, int value) {

        // Multiplies by density, e.g. 16 dp at density 2.0 gives 32.0 px; with a null Context the
        // density stays 0, so the result is 0.
        return value * getDisplayMetrics(context).density;
    }
    
    public static boolean isLandscape(Context context) {
    	// A null Context is reported as landscape; any orientation other than landscape, undefined
    	// included, counts as portrait.
    	if (context == null) return true;
    	int orientation = context.getResources().getConfiguration().orientation;
    	if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		Log.i(TAG, "landscape");
    		return true;
    	} else {
    		Log.i(TAG, "portrait");
    		return false;
    	}
    }
}
