/*
 * Drives the plugin through the "my_common_plugin" method channel of a MainActivity built under
 * Robolectric, then checks both the replies and the Android state the calls leave in shadows.
 * Every test first calls start(), which builds the activity and keeps its Dart executor. call()
 * sends one method and fails on any error code, while await() pumps the main looper for replies
 * that a worker thread posts later. The tests cover device facts, locale, codec lookup, crash
 * reports, images, sound and audio, outside intents, wake locks, broadcasts, analytics and
 * permission dialogs.
 */
package com.melnotia.my_common_plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnotia.meyo.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyCommonPluginTest {
    private static final String CH = "my_common_plugin";
    /**
     * Set by start(), so they stay null in any test that skips it.
     */
    private MainActivity a;
    private DartExecutor dart;

    private void start() {
        // setup() takes the activity through its whole start-up, so the engine and its plugins
        // exist before the first call.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = a.getFlutterEngine().getDartExecutor();
    }

    /**
     * Only for replies that are ready at once, since it reads value without checking done. The
     * method name becomes the failure message when an error code comes back.
     */
    private Object call(String method, Object args) {
        DartExecutor.Reply r = dart.call(CH, method, args);
        assertNull(method, r.errorCode);
        return r.value;
    }

    /**
     * Pairs alternating arguments, so map("path", p, "ignoreSize", 0) gives {path=p,
     * ignoreSize=0}. Every key must be a String, and an odd count throws on the last key.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Waits for a reply that a worker thread posts to the main thread. */
    private static DartExecutor.Reply await(DartExecutor.Reply r) throws InterruptedException {
        // 500 rounds of 10 ms allow about five seconds. Idling the main looper on each round lets
        // the posted reply run, and the assert fails if it never arrives.
        for (int i = 0; i < 500 && !r.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(r.done);
        return r;
    }

    private File write(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        // Lives in the cache dir and replaces any file with the same name; quality 100 keeps JPEG
        // output as large as possible.
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(format, 100, out);
        }
        return f;
    }

    @Test
    public void deviceFacts() {
        start();
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertEquals("google", call("getLocalChannel", null));
        assertEquals(TimeZone.getDefault().getID(), call("getTimeZone", null));
        assertTrue(Float.parseFloat((String) call("getFPS", null)) > 0);
        // Writing ANDROID_ID into secure settings gives the plugin a known value to read back.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", call("getAndroidId", null));

        // One MemoryInfo object is changed and pushed again each time. 8L << 30 is 8 GiB, which is
        // expected to be "not low". 1L << 30 is 1 GiB, which is "low". The low-RAM flag alone
        // makes the answer true even with 8 GiB.
        ActivityManager am = a.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 8L << 30;
        shadowOf(am).setMemoryInfo(info);
        assertEquals(false, call("isLowDevice", null));
        info.totalMem = 1L << 30;
        shadowOf(am).setMemoryInfo(info);
        assertEquals(true, call("isLowDevice", null));
        info.totalMem = 8L << 30;
        shadowOf(am).setMemoryInfo(info);
        shadowOf(am).setIsLowRamDevice(true);
        assertEquals(true, call("isLowDevice", null));
    }

    @Test
    public void languageTagAndRegion() {
        start();
        Locale saved = Locale.getDefault();
        try {
            // Each row is a default locale tag, the expected language and the expected region.
            // zh-Hans-CN expects the script form zh-Hans, while en-US and zh-TW expect the whole
            // tag back as the language.
            String[][] cases = {{"zh-Hans-CN", "zh-Hans", "CN"}, {"en-US", "en-US", "US"}, {"zh-TW", "zh-TW", "TW"}};
            for (String[] c : cases) {
                Locale.setDefault(Locale.forLanguageTag(c[0]));
                assertEquals(c[1], call("getSystemLanguage", null));
                assertEquals(c[2], call("getSystemRegion", null));
            }
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assert fails.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void hevcNeedsAHardwareDecoder() {
        start();
        // Only the two software-named decoders and a vendor encoder are listed, and the expected
        // answer is false. After the reset, one vendor decoder is enough for true.
        for (String name : new String[] {"OMX.google.hevc.decoder", "c2.android.hevc.decoder"}) {
            ShadowMediaCodecList.addCodec(hevc(name, false));
        }
        ShadowMediaCodecList.addCodec(hevc("OMX.qcom.video.encoder.hevc", true));
        assertEquals(false, call("isH265HWDecoderSupport", null));
        // MediaCodecList keeps the list it first read, so another device's codecs start afresh.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(hevc("OMX.qcom.video.decoder.hevc", false));
        assertEquals(true, call("isH265HWDecoderSupport", null));
    }

    private static MediaCodecInfo hevc(String name, boolean encoder) {
        // A 64×64 video/hevc entry with a single flexible YUV colour format. The encoder flag is
        // set on both the info and its capabilities so the two agree.
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 64, 64)).setIsEncoder(encoder)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
    }

    @Test
    public void crashTraceIsReportedAtTheNextStartOnce() {
        start();
        // No report exists before any crash has happened.
        assertNull(call("getCrashInfo", null));
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // Start-up installs CrashHandler as the default handler for uncaught exceptions.
        assertTrue(h instanceof CrashHandler);
        // The handler is invoked directly, so no thread actually dies and the test keeps running.
        h.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(((String) call("getCrashInfo", null)).contains("IllegalStateException: boom"));

        // A second init acts as the next app start. It still reports the crash and does not wrap
        // itself again, which is why the same handler stays installed.
        CrashHandler.getInstance().init(a.getApplication());
        assertTrue(((String) call("getCrashInfo", null)).contains("boom"));
        assertSame(h, Thread.getDefaultUncaughtExceptionHandler());
        // A further init finds nothing, so the trace is reported at exactly one later start.
        CrashHandler.getInstance().init(a.getApplication());
        assertNull(call("getCrashInfo", null));
    }

    @Test
    public void images() throws Exception {
        start();
        // 2000×2000 pixels of random opaque colour compress poorly, so the JPEG is large enough
        // for compressPic to shrink. Seed 1 gives the same pixels on every run.
        Bitmap noise = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        int[] px = new int[2000 * 2000];
        Random rnd = new Random(1);
        for (int i = 0; i < px.length; i++) {
            // Alpha is forced to 0xff; nextInt(0xffffff) supplies the RGB part.
            px[i] = 0xff000000 | rnd.nextInt(0xffffff);
        }
        noise.setPixels(px, 0, 2000, 0, 0, 2000, 2000);
        File big = write("big.jpg", noise, Bitmap.CompressFormat.JPEG);
        // compressPic answers from a worker thread, hence await. The result must be a new,
        // non-empty, smaller file in the same directory.
        String out = (String) await(dart.call(CH, "compressPic", map("path", big.getPath()))).value;
        File small = new File(out);
        assertNotEquals(big, small);
        assertEquals(big.getParent(), small.getParent());
        assertTrue(small.length() > 0 && small.length() < big.length());
        // Under the KB limit, or a GIF: handed back as it is.
        String again = (String) await(dart.call(CH, "compressPic", map("path", small.getPath(), "ignoreSize", 100000))).value;
        assertEquals(small.getPath(), again);
        // A missing source gives an error code rather than a path.
        DartExecutor.Reply missing = await(dart.call(CH, "compressPic", map("path", new File(a.getCacheDir(), "none.jpg").getPath())));
        assertNotNull(missing.errorCode);

        // A 14-byte file that starts with the GIF signature. With ignoreSize 0 its path still
        // comes back unchanged.
        File gif = new File(a.getCacheDir(), "a.gif");
        try (FileOutputStream o = new FileOutputStream(gif)) {
            o.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';'});
        }
        assertEquals(gif.getPath(), await(dart.call(CH, "compressPic", map("path", gif.getPath(), "ignoreSize", 0))).value);
        File png = write("a.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        // isGifWithPath takes the bare path string as its argument, not a map.
        assertEquals(true, call("isGifWithPath", gif.getPath()));
        assertEquals(false, call("isGifWithPath", png.getPath()));

        // The watermarked image comes back as bytes that start with the PNG signature. An
        // unreadable path gives a null value, not an error.
        byte[] marked = (byte[]) await(dart.call(CH, "getWatermarkImage", map("img", png.getPath(), "mmid", 12345))).value;
        assertEquals((byte) 0x89, marked[0]);
        assertEquals("PNG", new String(marked, 1, 3));
        assertNull(await(dart.call(CH, "getWatermarkImage", map("img", "/nope.png", "mmid", 1))).value);
    }

    @Test
    public void soundsVibrationAndAudio() throws Exception {
        start();
        // Reflection reaches the registered plugin's private pool so that its shadow can fire load
        // callbacks and count playbacks.
        Field f = MyCommonPlugin.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(a.getFlutterEngine().getPlugins().get(MyCommonPlugin.class)));
        // Plays asked for while loading wait for the load; a second one-shot ask is dropped.
        call("playCallRingTone", null);
        call("playHangupRingTone", null);
        call("playHangupRingTone", null);
        // No sound plays until its load callback has fired.
        assertFalse(pool.wasResourcePlayed(R.raw.ringtone_call));
        pool.notifyResourceLoaded(R.raw.ringtone_call, true);
        pool.notifyResourceLoaded(R.raw.ringtone_hangup, true);
        // Loop -1 means the call ringtone repeats without end. The hangup tone plays once even
        // though it was asked for twice.
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.ringtone_call).get(0).loop);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.ringtone_hangup).size());
        call("playCallRingTone", null);
        // Asking for the call ringtone while it is already playing adds no playback.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.ringtone_call).size());

        call("vibrate", null);
        assertTrue(shadowOf(a.getSystemService(android.os.Vibrator.class)).isVibrating());
        // Stopping the call ringtone also stops the vibration.
        call("stopCallRingTone", null);
        assertFalse(shadowOf(a.getSystemService(android.os.Vibrator.class)).isVibrating());
        call("playCallRingTone", null);
        // After a stop, the call ringtone can start again, so the count becomes 2.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.ringtone_call).size());

        // Three asks around the load give two playbacks of the looping sound. After
        // stopSoundWithName, one more ask plays again, making 3.
        HashMap<String, Object> dice = map("name", "dice_impact", "loop", true);
        call("playSystemSound", dice);
        pool.notifyResourceLoaded(R.raw.dice_impact, true);
        call("playSystemSound", dice);
        call("playSystemSound", dice);
        List<ShadowSoundPool.Playback> plays = pool.getResourcePlaybacks(R.raw.dice_impact);
        assertEquals(2, plays.size());
        call("stopSoundWithName", map("name", "dice_impact"));
        call("playSystemSound", dice);
        assertEquals(3, pool.getResourcePlaybacks(R.raw.dice_impact).size());
        // Cleared sounds load again before they play.
        call("clearSystemSound", null);
        call("playSystemSound", dice);
        pool.notifyResourceLoaded(R.raw.dice_impact, true);
        assertEquals(4, pool.getResourcePlaybacks(R.raw.dice_impact).size());

        AudioManager audio = a.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        call("setAudioMode", map("mode", 0));
        // Mode 0 is expected to switch to MODE_IN_COMMUNICATION and carry the voice-call volume 3
        // over to the music stream.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        File m4a = new File(a.getCacheDir(), "v.m4a");
        try (FileOutputStream o = new FileOutputStream(m4a)) {
            // Sixteen zero bytes only make the path exist; the shadow extractor supplies the
            // track.
            o.write(new byte[16]);
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        // KEY_DURATION is in microseconds, so 3,500,000 comes back as 3.5 seconds. A missing file
        // gives 0.0, and a missing "path" argument gives an error code.
        format.setLong(MediaFormat.KEY_DURATION, 3_500_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(m4a.getPath()), format, new byte[0]);
        assertEquals(3.5, call("getAudioDuration", map("path", m4a.getPath())));
        assertEquals(0.0, call("getAudioDuration", map("path", "/nope.m4a")));
        assertNotNull(dart.call(CH, "getAudioDuration", map()).errorCode);
    }

    @Test
    public void outsideAppsAndScreenWake() {
        start();
        ShadowActivity sa = shadowOf(a);
        call("toMarket", map("marketPackageName", "com.android.vending", "marketClassName", "com.store.Details"));
        Intent market = sa.getNextStartedActivity();
        assertEquals("market://details?id=com.melnotia.meyo", market.getDataString());
        assertEquals("com.store.Details", market.getComponent().getClassName());
        call("toMarket", map("marketPackageName", "com.android.vending"));
        market = sa.getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertNull(market.getComponent());

        call("systemShare", map("link", "https://x.y/z", "message", "hi"));
        Intent chooser = sa.getNextStartedActivity();
        // The SEND intent is wrapped in a chooser, and its text joins link and message with one
        // space.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://x.y/z hi", send.getStringExtra(Intent.EXTRA_TEXT));

        Application app = a.getApplication();
        // The reply is an empty string. The SMS and map intents start from the application
        // context, so they are read from the application's shadow rather than the activity's.
        assertEquals("", call("sendSms", map("number", "5551234", "body", "code 42")));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("code 42", sms.getStringExtra("sms_body"));
        call("goGoogleMap", map("lat", 1.5, "lng", 2.25));
        Intent geo = shadowOf(app).getNextStartedActivity();
        // The coordinates appear twice, as the geo point and as the q query, and the intent is
        // pinned to Google Maps.
        assertEquals("geo:1.5,2.25?q=1.5,2.25", geo.getDataString());
        assertEquals("com.google.android.apps.maps", geo.getPackage());
        call("openApp", null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        call("openLockScreen", null);
        // openLockScreen holds a wake lock, and cancelLockScreen releases that same latest lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        call("cancelLockScreen", null);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messagesToAppAndDart() {
        start();
        // The reply is null when no launch message is waiting.
        assertNull(call("initLaunchMessage", null));
        // A one-element array lets the anonymous receiver hand the value back to the test.
        String[] got = new String[1];
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got[0] = i.getStringExtra(MyCommonPlugin.KEY_MESSAGE_KEY);
            }
        }, new IntentFilter(MyCommonPlugin.ACTION_PRIVATE_IMAGE));
        // withDrawImage sends a local broadcast with ACTION_PRIVATE_IMAGE that carries the given
        // message key.
        call("withDrawImage", map(MyCommonPlugin.KEY_MESSAGE_KEY, "msg-7"));
        assertEquals("msg-7", got[0]);
        // Trimming memory on the application is forwarded to Dart as onTrimMemory, with the level
        // as its argument. received() lists the calls the plugin sent, and the last one is
        // checked.
        a.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        List<io.flutter.plugin.common.MethodCall> sent = dart.received(CH);
        assertEquals("onTrimMemory", sent.get(sent.size() - 1).method);
        assertEquals(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, sent.get(sent.size() - 1).arguments);
    }

    @Test
    public void analyticsEvents() {
        start();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(a);
        call("logStandardEvent", map("name", "open_room"));
        assertEquals("open_room", fa.names.get(fa.names.size() - 1));
        int n = fa.names.size();
        // Without a price, no event is logged and the count stays at n. A price of 1999 logs
        // "purchase" with value 19.99, which is the price divided by 100. The indices n, n+1 and
        // n+2 hold only if each later call logs exactly one event.
        call("branchioLogPurcharse", map("sku", "gems", "name", "gems"));
        assertEquals(n, fa.names.size());
        call("branchioLogPurcharse", map("price", 1999, "sku", "gems", "name", "gems"));
        assertEquals("purchase", fa.names.get(n));
        assertEquals(19.99, fa.params.get(n).getDouble("value"), 1e-9);
        assertEquals("gems", fa.params.get(n).getString("item_name"));
        call("branchioLogLogin", null);
        assertEquals("Facebook", fa.params.get(n + 1).getString("method"));
        call("branchioLogNextDayRetention", null);
        assertEquals("next_day_retention", fa.names.get(n + 2));
    }

    /** Answers the permission dialog that the last request opened. */
    private void answer(String[] names, int... results) {
        // Each name whose result is 0 is also granted in the application's shadow, so later checks
        // agree with the dialog. The result intent carries names and results the way the system
        // dialog's reply does, so results needs at least names.length entries.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        for (int i = 0; i < names.length; i++) {
            if (results[i] == 0) {
                shadowOf(a.getApplication()).grantPermissions(names[i]);
            }
        }
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionsCheckedAndRequested() {
        start();
        // On a fresh start, nothing is granted: the sport check is false and media type 0 counts
        // as denied.
        assertEquals(false, call("hasSportGrandPermissions", null));
        assertEquals(true, call("hasMediaDeniedPermissions", 0));

        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        DartExecutor.Reply r = dart.call(CH, "requestMediaAccessPermissions", 0);
        // The request stays unanswered until the dialog result arrives.
        assertFalse(r.done);
        answer(media, -1, -1, -1);
        assertEquals(false, r.value);
        // Partial photo access counts from API 34 on.
        r = dart.call(CH, "requestMediaAccessPermissions", 0);
        // Only the user-selected media permission is granted, yet the answer is true, and type 1
        // then stops counting as denied.
        answer(media, -1, -1, 0);
        assertEquals(true, r.value);
        assertEquals(false, call("hasMediaDeniedPermissions", 1));

        // Without background sensors the grant still counts.
        String[] sport = {Manifest.permission.BODY_SENSORS_BACKGROUND, Manifest.permission.BODY_SENSORS,
                Manifest.permission.ACTIVITY_RECOGNITION};
        r = dart.call(CH, "requestSportGrandPermissions", null);
        // The background permission is denied but the other two are granted, so the result is
        // true.
        answer(sport, -1, 0, 0);
        assertEquals(true, r.value);
        assertEquals(true, call("hasSportGrandPermissions", null));
        shadowOf(a.getApplication()).grantPermissions(sport[0]);
        // With everything granted, the request answers at once without a dialog. call() would
        // otherwise read a null value.
        assertEquals(true, call("requestSportGrandPermissions", null));
    }

    @Test
    public void mediaPermissionByTypeAndSdkLevel() {
        start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // SDK_INT is patched through reflection. Because this static is shared by all tests, the
        // finally block puts it back.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // At the default SDK, READ_MEDIA_IMAGES alone leaves type 0 denied. At 33, it clears
            // type 0 but not type 1. At 32, it no longer clears type 0, while
            // READ_EXTERNAL_STORAGE clears type 1.
            assertEquals(true, call("hasMediaDeniedPermissions", 0));
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
            assertEquals(false, call("hasMediaDeniedPermissions", 0));
            assertEquals(true, call("hasMediaDeniedPermissions", 1));
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
            assertEquals(true, call("hasMediaDeniedPermissions", 0));
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            assertEquals(false, call("hasMediaDeniedPermissions", 1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
