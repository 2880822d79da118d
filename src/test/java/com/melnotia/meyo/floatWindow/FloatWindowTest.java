/*
 * Tests the floating window that appears once MainActivity goes to the background while Dart
 * reports being in a voice room. start plays the Dart side of MainPluginChannel with fixed data:
 * inRoom drives isInVoiceRoom, getFloatData gives mic on, volume off and two unread, and
 * everything else succeeds with null. Windows are read back from Robolectric's window manager and
 * filtered to FloatSingleLayout instances, which covers both the icon and the menu, so each check
 * sees which one is on screen. The tests cover showing and removing, clicks reaching Dart, no
 * window outside a room or on error, and dragging with side-dependent menu placement.
 */
package com.melnotia.meyo.floatWindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.meyo.MainActivity;
import com.melnotia.meyo.R;
import com.melnotia.meyo.floatWindow.view.FloatLayout;
import com.melnotia.meyo.floatWindow.view.FloatSingleLayout;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private static final String CH = "MainPluginChannel";
    private ActivityController<MainActivity> ctl;
    private DartExecutor dart;
    /**
     * Declared as Object so a test can store a non-Boolean value, which makes isInVoiceRoom answer
     * with an error.
     */
    private Object inRoom = true;

    @Before
    public void start() throws Exception {
        // The manager is a process-wide singleton; each test gets a fresh one for its application.
        for (String f : new String[] {"instance", "mWindowManager"}) {
            // Reflection sets both static fields to null, so getInstance builds a new manager for
            // this test's application.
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
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The list is copied so removeIf leaves the shadow's own list alone; any other windows are
        // dropped.
        List<View> all = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        all.removeIf(v -> !(v instanceof FloatSingleLayout));
        return all;
    }

    private void background() {
        // Backgrounding the activity leads to the float window, and idling runs the posted work,
        // including the isInVoiceRoom round trip.
        ctl.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A one-pointer event at (x, y) with no meta state, recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        // A down and an up at the same point, with no move between, make a tap.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatWindowShowsInVoiceRoomAndReachesDart() {
        background();
        assertEquals(1, views().size());
        FloatSingleLayout icon = (FloatSingleLayout) views().get(0);
        // The badge shows the 2 unread from getFloatData.
        assertEquals("2", ((TextView) icon.findViewById(R.id.tv_guest)).getText().toString());

        // Tapping the icon swaps it for the menu, so exactly one view is still on screen.
        tap(icon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, views().size());
        FloatLayout menu = (FloatLayout) views().get(0);
        // show while the menu is already up must not add a second window.
        FloatWindowManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a second show adds nothing", 1, views().size());
        ImageView voice = menu.findViewById(R.id.iv_voice);
        // Volume off from getFloatData selects the false-volume drawable.
        assertEquals(R.drawable.ic_volume_false, shadowOf(voice.getDrawable()).getCreatedFromResId());

        // Clicking the mic control sends setMicEnable with false, the opposite of the true from
        // getFloatData. The icon's mic drawable also updates, although the icon is not on screen.
        menu.findViewById(R.id.iv_micro_ctro).performClick();
        List<MethodCall> got = dart.received(CH);
        MethodCall last = got.get(got.size() - 1);
        assertEquals("setMicEnable", last.method);
        assertEquals(false, last.argument("isMicEnable"));
        ImageView mic = icon.findViewById(R.id.iv_microphones);
        assertEquals(R.drawable.ic_mic_false, shadowOf(mic.getDrawable()).getCreatedFromResId());

        Map<String, Object> n = new HashMap<>();
        n.put("unReadNum", 3);
        // A setUnReadNum call from Dart updates the menu badge to 3 and makes it visible.
        dart.call(CH, "setUnReadNum", n);
        TextView badge = menu.findViewById(R.id.tv_guest);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // removeFloat takes the window away completely.
        assertTrue(dart.call(CH, "removeFloat", null).done);
        assertTrue(views().isEmpty());
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private static boolean buttonsLeftOfIcon(View menu) {
        // True when the button container ends at or before the avatar's left edge.
        return menu.findViewById(R.id.fl_container).getRight() <= menu.findViewById(R.id.avatar_layout).getLeft();
    }

    @Test
    public void nothingShownOutsideVoiceRoomOrOnError() {
        // A rotation before any float window exists finds no window manager yet.
        RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration());
        // With inRoom false nothing is shown. The activity is then brought back, isInVoiceRoom
        // answers with an error, and again nothing is shown.
        inRoom = false;
        background();
        assertTrue(views().isEmpty());
        ctl.restart().resume();
        inRoom = "error";
        background();
        assertTrue(views().isEmpty());
    }

    @Test
    public void dragMovesAndIsKeptTapOpensMenuBySide() throws Exception {
        background();
        View icon = views().get(0);
        // At the default right edge the menu opens leftwards, the buttons before the icon.
        tap(icon);
        View menu = views().get(0);
        assertTrue(buttonsLeftOfIcon(menu));
        // The menu window's x is expected to be 192.
        assertEquals(320 - 128, params(menu).x);
        // A tap on the menu beside its buttons folds it back to the icon.
        tap(menu);
        // The very same icon object comes back, not a new one.
        assertSame(icon, views().get(0));

        // Moving from (5, 5) to (60, 100) makes this a drag, so the up does not count as a tap.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 100);
        Thread.sleep(200);
        touch(icon, MotionEvent.ACTION_UP, 60, 100);
        assertSame("a drag does not open the menu", icon, views().get(0));

        // After hide and show the icon sits at x 55 and y 95, which equal the drag offsets 60 - 5
        // and 100 - 5, so the dragged position was kept.
        FloatWindowManager.getInstance().hide();
        FloatWindowManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idle();
        icon = views().get(0);
        assertEquals(55, params(icon).x);
        assertEquals(95, params(icon).y);

        // In the left half the menu opens rightwards from the icon's own place.
        tap(icon);
        menu = views().get(0);
        assertFalse(buttonsLeftOfIcon(menu));
        // Checked from both sides: the buttons are not left of the icon, and they start at or
        // after the avatar's right edge.
        assertTrue(menu.findViewById(R.id.fl_container).getLeft() >= menu.findViewById(R.id.avatar_layout).getRight());
        assertEquals(55, params(menu).x);
    }
}
