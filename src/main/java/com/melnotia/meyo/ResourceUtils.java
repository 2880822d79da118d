/*
 * Static helpers that read strings, colors, dimensions, drawables and bitmaps from the
 * application's Resources and convert dp and sp values to pixels using the display metrics. Every
 * lookup goes through getResources, which uses the MeyoApplication instance, so the application
 * must exist before any call. The string getters catch any Throwable, print it and return an empty
 * string, while the other getters let lookup failures reach the caller.
 */
package com.melnotia.meyo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class ResourceUtils {

    private static Resources getResources() {
        // Throws with an explicit message rather than failing later on a null receiver.
        if (MeyoApplication.getInstance() == null) {
            throw new NullPointerException("Please init AppContext in Application");
        }
        return MeyoApplication.getInstance().getResources();
    }

    public static String getString(int resId) {
        try {
            return getResources().getString(resId);
        } catch (Throwable e) {
            e.printStackTrace();
            // Callers get an empty string, never null, for a missing id or any other failure.
            return "";
        }
    }
    public static String getString(int resId, Object... formatArgs) {
        // Formatting follows the device's default locale, so digits and separators can differ
        // between devices.
        return getString(Locale.getDefault(), resId, formatArgs);
    }
    public static String getString(Locale locale, int resId, Object... formatArgs) {
        try {
            // Format errors, such as too few arguments for the pattern, are caught here as well
            // and also yield an empty string.
            return String.format(locale, getResources().getString(resId), formatArgs);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPixelOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static int dp2px(Context ctx, float dpValue) {
        // A null context falls back to the application's resources.
        Resources r = ctx == null ? getResources() : ctx.getResources();
        final float scale = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static float dp2pxF(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Unlike dp2px, the result is not rounded: 10dp at density 2.75 stays 27.5.
        return dpValue * scale;
    }

    /**
     * The result stays a float, so nothing is rounded: 100px at density 2 gives 50.
     */
    public static float px2dp(int px) {
        final float scale = getResources().getDisplayMetrics().density;
        return px / scale;
    }

    public static int sp2px(Context ctx, float spValue) {
        Resources r = ctx == null ? getResources() : ctx.getResources();
        // scaledDensity includes the user's font size setting, so the same sp value can give
        // different pixels on the same screen.
        final float fontScale = r.getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getDrawableByName(String name) {
        // getIdentifier returns 0 when no drawable has this name.
        return getResources().getIdentifier(name, "drawable", MeyoApplication.getInstance().getPackageName());
    }

    public static int getMipmapByName(String name) {
        return getResources().getIdentifier(name, "mipmap", MeyoApplication.getInstance().getPackageName());
    }

    public static Bitmap getBitmapByName(String name) {
        int id = getDrawableByName(name);
        // The result can be null when the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(getResources(), id);
    }

    public static Bitmap getBitmapById(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }
}
