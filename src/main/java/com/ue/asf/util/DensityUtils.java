/*
 * Converts between dp and pixels and reports screen size. The application context's display
 * metrics are read into static fields on first need and reused afterwards.
 */
package com.ue.asf.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils
{
	private static float density =0;
	private static float screenWidth = 0;
	private static float screenHeight = 0;
	
	private static void initMetrics(Context context){
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		// Density is dpi over 160, so 480 dpi gives 3.0; zero in these fields means not yet read.
		density = displayMetrics.densityDpi / 160f;
	    screenWidth = displayMetrics.widthPixels;
	    screenHeight = displayMetrics.heightPixels;
	}
	
	public static int dip2px(Context context, float dpValue)
    {
        if (density == 0)
        {
            initMetrics(context);
        }
        // Adding 0.5 before the int cast rounds positive values: 10.2 dp at 3.0 is 30.6, giving
        // 31.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue)
    {
        if (density == 0)
        {
            initMetrics(context);
        }
        return (int) (pxValue / density + 0.5f);
    }
    
    public static float getHeight(Context context)
    {
        if (screenHeight == 0)
        {
            initMetrics(context);
        }
        
        
		return screenHeight;
    }
    
    public static float getWidth(Context context)
    {
        if (screenWidth == 0)
        {
            initMetrics(context);
        }
		return screenWidth;
    }

}
