package com.melnotia.meyo.floatWindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.melnotia.meyo.MainActivity;
import com.melnotia.meyo.R;
import com.melnotia.meyo.floatWindow.view.FloatLayout;
import com.melnotia.meyo.floatWindow.view.FloatSingleLayout;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private static final String CH = "MainPluginChannel";
    private ActivityController<MainActivity> ctl;
    private DartExecutor dart;
    private Object inRoom = true;

    @Before
    public void start() throws Exception {
        // The manager is a process-wide singleton; each test gets a fresh one for its application.
        for (String f : new String[] {"instance", "mWindowManager"}) {
            Field field = FloatWindowManager.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        dart = ctl.get().getFlutterEngine().getDartExecutor();
        dart.answer(CH, (call, r) -> {
            if (call.method.equals("isInVoiceRoom")) {
                if (inRoom instanceof Boolean) r.success(inRoom); else r.error("e", null, null);
            } else if (call.method.equals("getFloatData")) {
                Map<String, Object> m = new HashMap<>();
                m.put("isMicEnable", true);
                m.put("isVolumeEnable", false);
                m.put("unReadNum", 2);
                r.success(m);
            } else {
                r.success(null);
            }
        });
    }

    private List<View> views() {
        WindowManager wm = (WindowManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        return shadowOf(wm).getViews();
    }

    private void background() {
        ctl.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void floatWindowShowsInVoiceRoomAndReachesDart() {
        background();
        assertEquals(1, views().size());
        FloatSingleLayout icon = (FloatSingleLayout) views().get(0);
        assertEquals("2", ((TextView) icon.findViewById(R.id.tv_guest)).getText().toString());

        tap(icon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, views().size());
        FloatLayout menu = (FloatLayout) views().get(0);
        ImageView voice = menu.findViewById(R.id.iv_voice);
        assertEquals(R.drawable.ic_volume_false, shadowOf(voice.getDrawable()).getCreatedFromResId());

        menu.findViewById(R.id.iv_micro_ctro).performClick();
        List<MethodCall> got = dart.received(CH);
        MethodCall last = got.get(got.size() - 1);
        assertEquals("setMicEnable", last.method);
        assertEquals(false, last.argument("isMicEnable"));
        ImageView mic = icon.findViewById(R.id.iv_microphones);
        assertEquals(R.drawable.ic_mic_false, shadowOf(mic.getDrawable()).getCreatedFromResId());

        Map<String, Object> n = new HashMap<>();
        n.put("unReadNum", 3);
        dart.call(CH, "setUnReadNum", n);
        TextView badge = menu.findViewById(R.id.tv_guest);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        assertTrue(dart.call(CH, "removeFloat", null).done);
        assertTrue(views().isEmpty());
    }

    @Test
    public void probe() {
        background();
        FloatSingleLayout icon = (FloatSingleLayout) views().get(0);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) icon.getLayoutParams();
        int[] loc = new int[2];
        icon.getLocationOnScreen(loc);
        System.out.println("PROBE x=" + p.x + " y=" + p.y + " loc=" + loc[0] + "," + loc[1] + " sw=" + FloatWindowManager.getInstance().screenWidth + " t=" + System.currentTimeMillis());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        System.out.println("PROBE t=" + System.currentTimeMillis());
    }
}
