/*
 * Shows a draggable overlay window built from two views: a small FloatSingleLayout and a larger
 * FloatLayout panel. show asks MainPlugin.Companion.isInVoiceRoom and, on a Boolean true, builds
 * both views and adds the small one at the last saved position. The touch handler drags the small
 * view and saves its position to SharedPreferences on release. A short tap removes the attached
 * view and adds the other through removeAllView and showMenuOrIcon. The WindowManager and layout
 * params are static and shared by all these paths, and the mic, volume and unread setters forward
 * to whichever views have been created.
 */
package com.melnotia.meyo.floatWindow;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melnotia.meyo.MainPlugin;
import com.melnotia.meyo.MeyoApplication;
import com.melnotia.meyo.ResourceUtils;
import com.melnotia.meyo.floatWindow.view.FloatLayout;
import com.melnotia.meyo.floatWindow.view.FloatSingleLayout;

import io.flutter.plugin.common.MethodChannel;

public class FloatWindowManager implements View.OnTouchListener {

    private final String KEY_X = "KEY_X";
    private final String KEY_Y = "KEY_Y";
    /**
     * Created on the first getInstance call.
     */
    private static FloatWindowManager instance = null;
    private static WindowManager mWindowManager;
    /**
     * Cleared by removeAllView and hide; show skips adding the view while it is true.
     */
    private static boolean mHasShown = false;
    public int screenWidth, screenHeight;
    private FloatLayout mFloatLayout;
    private FloatSingleLayout mFloatSingleLayout;
    private static WindowManager.LayoutParams wmParams;
    /**
     * True while the FloatLayout panel is the attached view; showMenuOrIcon reads it to choose
     * which view to add, then flips it.
     */
    private boolean isMenuShown = false;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from raw screen coordinates while
     * dragging so the view keeps the same offset under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    private boolean isclick;

    private long startTime;
    private long endTime;

    /**
     * Whether the small view sat in the left half of the screen at the last tap; it decides how
     * the panel is placed horizontally.
     */
    private boolean isLeft = false;

    /**
     * Panel size in pixels, set from 182 x 174 dp in createFloatWindow and used to offset the
     * panel against the saved position.
     */
    private int layoutWidth;
    private int layoutHeight;
    private SharedPreferences sharedPreferences;

    private FloatWindowManager() {
        // Needs the MeyoApplication instance, because the preferences are read from it.
        sharedPreferences = getContext().getSharedPreferences("android_out_float_window", Context.MODE_PRIVATE);
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }


    private Context getContext() {
        return MeyoApplication.getInstance();
    }

    private int getFloatX() {
        // Returns 0 when nothing has been saved; show treats 0 as "no saved value" and keeps the
        // default position.
        return sharedPreferences.getInt(KEY_X, 0);
    }

    private int getFloatY() {
        return sharedPreferences.getInt(KEY_Y, 0);
    }

    private void setFloatX(int x) {
        // apply writes in the background, so the value is readable at once but is not yet on disk.
        sharedPreferences.edit().putInt(KEY_X, x).apply();
    }

    private void setFloatY(int y) {
        sharedPreferences.edit().putInt(KEY_Y, y).apply();
    }

    /**
     * Builds fresh views on each call, replacing earlier references, and resets the params;
     * nothing is added to the screen here.
     */
    public void createFloatWindow(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        mFloatLayout = new FloatLayout(context);
        mFloatSingleLayout = new FloatSingleLayout(context);
        // dp2px uses application resources: at density 3 this gives 546 x 522 px.
        layoutWidth = ResourceUtils.dp2px(182);
        layoutHeight = ResourceUtils.dp2px(174);
        initParams();
        mFloatLayout.setOnTouchListener(this);
        mFloatSingleLayout.setOnTouchListener(this);
        isLeft = false;
    }

    private void initParams() {
        wmParams = new WindowManager.LayoutParams();
        // API 26 and later get TYPE_APPLICATION_OVERLAY, API 24–25 TYPE_PHONE, and older versions
        // TYPE_PHONE only when SYSTEM_ALERT_WINDOW is granted, else TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            String pkg = getContext().getPackageName();
            boolean hasPermission = getContext().getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, pkg) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // With START|TOP gravity, x and y are offsets from the top-left corner of the screen.
        wmParams.gravity = Gravity.START | Gravity.TOP;

        computeScreenSize();
        // The default position is the right edge, half way down: on a 1080 x 2340 screen x = 1080
        // and y = 1170.
        wmParams.x = screenWidth;
        wmParams.y = screenHeight / 2;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Only refreshes the cached size, once a window has been created. A window already shown is
     * not moved.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mWindowManager != null)
            computeScreenSize();
    }

    /**
     * 计算屏幕可用宽度与高度
     */
    public void computeScreenSize() {
        Point point = new Point();
        // Needs mWindowManager to be set, which createFloatWindow does before initParams calls
        // this.
        mWindowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
    }

    /**
     * Each removal is tried separately, because removing a view that is not attached throws; the
     * finally block still tries the panel when the first removal fails. isShow is left unchanged.
     */
    public void removeAllView() {
        if (mWindowManager != null) {
            try {
                mWindowManager.removeView(mFloatSingleLayout);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    mWindowManager.removeView(mFloatLayout);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
                mHasShown = false;
            }
        }
    }

    /**
     * Set only when show adds the small view and cleared only by hide, so the tap-driven swaps
     * leave it true.
     */
    boolean isShow;
    public boolean isShow() {
        return isShow;
    }

    public synchronized void hide() {
        removeAllView();
        // Cleared here as well, because removeAllView skips this when no WindowManager exists yet.
        mHasShown = false;
        isShow = false;
    }

    /**
     * Visibility is decided by the plugin callback. The window is added only for a Boolean true
     * while it is not already shown.
     * Errors and notImplemented leave it hidden.
     */
    public synchronized void show() {
        // The views are built and added inside the callback, not in show itself.
        MainPlugin.Companion.isInVoiceRoom(new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (result instanceof Boolean) {
                    if ((Boolean) result && !isShow) {
                        createFloatWindow(getContext());
                        try {
                            if (!mHasShown) {
                                // initParams resets the default position, then only non-zero saved
                                // coordinates replace it: a saved (0, 800) gives x = screenWidth,
                                // y = 800.
                                initParams();
                                isMenuShown = false;
                                if (getFloatX() != 0)
                                    wmParams.x = getFloatX();
                                if (getFloatY() != 0)
                                    wmParams.y = getFloatY();
                                mWindowManager.addView(mFloatSingleLayout, wmParams);
                                mFloatSingleLayout.setData();
                                isShow = true;
                            }
                            mHasShown = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    private void showMenuOrIcon() {
        try {
            if (isMenuShown) {
                wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmParams.x = getFloatX();
                wmParams.y = getFloatY();
                mWindowManager.addView(mFloatSingleLayout, wmParams);
                mFloatSingleLayout.setData();
            } else {
                wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (isLeft) {
                    wmParams.x = getFloatX();
                } else {
                    // On the right side the panel is shifted left: at density 3 with saved x =
                    // 900, x = 900 − (546 − 162) = 516, and y = saved − (522 − 162) / 2 = saved −
                    // 180.
                    wmParams.x = getFloatX() - (layoutWidth - ResourceUtils.dp2px(54));
                }
                wmParams.y = getFloatY() - (layoutHeight - ResourceUtils.dp2px(54)) / 2;
                mWindowManager.addView(mFloatLayout, wmParams);
                mFloatLayout.setData();
                mFloatLayout.showCtrl();
            }
            // Flipped only after a successful add; if addView throws, the next tap tries the same
            // view again.
            isMenuShown = !isMenuShown;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On the panel, any ACTION_UP swaps back to the small view; returning false lets the
        // view's own touch handling run too.
        if (v instanceof FloatLayout) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeAllView();
                showMenuOrIcon();
            }
            return false;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Moves of 3 px or less are ignored as jitter. Example: with the finger pressed at
                // (20, 30) inside the view and now at raw (500, 900), the window moves to (480,
                // 870).
                if (Math.abs(mTouchStartX - moveX) > 3
                        || Math.abs(mTouchStartY - moveY) > 3) {
                    wmParams.x = (int) (x - mTouchStartX);
                    wmParams.y = (int) (y - mTouchStartY);
                    try {
                        mWindowManager.updateViewLayout(mFloatSingleLayout, wmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The position is saved on every release, taps included.
                setFloatX(wmParams.x);
                setFloatY(wmParams.y);
                endTime = System.currentTimeMillis();
                // Only the press duration matters: a 120 ms press counts as a tap even if the
                // finger moved.
                if ((endTime - startTime) > 150.0) {// 按下超过150ms不算点击
                    isclick = false;
                } else {
                    isclick = true;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                if (isMenuShown) {
                    //menu show
                    removeAllView();
                    showMenuOrIcon();
                }
                break;
            default:
                break;
        }
        if (isclick) {
            isclick = false;
            int[] location = new int[2];
            mFloatSingleLayout.getLocationOnScreen(location);
            // Compares the view's left edge plus half the panel width with the screen centre: on a
            // 1080 px screen, left = 300 with layoutWidth 546 gives 573, which is not below 540,
            // so the panel goes on the right.
            if (((location[0] + (layoutWidth / 2)) < (screenWidth / 2))) {
                isLeft = true;
            } else {
                isLeft = false;
            }
            mFloatLayout.setLeftOrRight(isLeft);
            removeAllView();
            showMenuOrIcon();
        } else {
            // Events that are not a tap are consumed so the drag keeps receiving them.
            return true;
        }
        // isclick was reset just above, so this returns false after a tap.
        return isclick;
    }

    /**
     * Views that have not been created yet are skipped.
     */
    public void setMicEnable(boolean enable) {
        if (mFloatSingleLayout != null) {
            mFloatSingleLayout.updateMicState(enable);
        }
        if (mFloatLayout != null) {
            mFloatLayout.updateMicState(enable);
        }
    }

    /**
     * Only the panel shows the volume state.
     */
    public void setVolumeEnable(boolean enable) {
        if (mFloatLayout != null) {
            mFloatLayout.updateVolumeState(enable);
        }
    }
    public void setUnReadNum(int num) {
        if (mFloatSingleLayout != null) {
            mFloatSingleLayout.setUnReadNum(num);
        }
        if (mFloatLayout != null) {
            mFloatLayout.setUnReadNum(num);
        }
    }
}
