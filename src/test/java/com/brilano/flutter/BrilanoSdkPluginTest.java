/*
 * Robolectric tests for the ad plugin. They check that the banner and native platform views load
 * and report to Dart on the event channel, and that the view factories are registered once per
 * engine across activity reattachments. They also check that destroying an engine unbinds the
 * event channel only when that engine holds the binding.
 */
package com.brilano.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnotia.meyo.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrilanoSdkPluginTest {
  private static final String CH = ATFlutterEventManager.CHANNEL;

  /**
   * Creates the view through the engine's registry, as a Dart request would, with the placement id
   * in the creation params.
   */
  private static PlatformView banner(ActivityController<MainActivity> c, String placement) {
    return c.get().getFlutterEngine().getPlatformViewRegistry().createView(c.get(),
        "at_banner_platform_view", Collections.singletonMap("placementID", placement));
  }

  @Test
  public void bannerShowsAdAndReportsLoad() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    DartExecutor dart = c.get().getFlutterEngine().getDartExecutor();
    ViewGroup view = (ViewGroup) banner(c, "b1").getView();
    // A loaded ad gives the view a first child whose text is "Ad".
    assertEquals("Ad", ((TextView) view.getChildAt(0)).getText().toString());
    MethodCall loaded = dart.received(CH).get(0);
    assertEquals("bannerAdLoaded", loaded.method);
    // The placement id comes back to Dart as it was passed in.
    assertEquals("b1", loaded.argument("placementID"));

    PlatformView failed = c.get().getFlutterEngine().getPlatformViewRegistry()
        .createView(c.get(), "at_native_platform_view", Collections.singletonMap("placementID", ""));
    assertEquals(0, ((ViewGroup) failed.getView()).getChildCount());
    assertEquals("nativeAdLoadFailed", dart.received(CH).get(1).method);
  }

  /**
   * Records each view type that is registered, so a test can check how often each factory was
   * added.
   */
  static class CountingEngine extends FlutterEngine {
    final List<String> registered = new ArrayList<>();
    final PlatformViewRegistry registry = new PlatformViewRegistry() {
      @Override
      public boolean registerViewFactory(String type, PlatformViewFactory factory) {
        registered.add(type);
        return super.registerViewFactory(type, factory);
      }
    };

    CountingEngine(Context context) {
      super(context);
    }

    @Override
    public PlatformViewRegistry getPlatformViewRegistry() {
      return registry;
    }
  }

  @Test
  public void viewsRegisterOncePerEngineAttachment() {
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ActivityPluginBinding ab = () -> activity;
    List<String> both = Arrays.asList("at_banner_platform_view", "at_native_platform_view");
    BrilanoSdkPlugin plugin = new BrilanoSdkPlugin();
    CountingEngine first = new CountingEngine(activity);
    // The plugin is added to an engine that is already attached to the activity, and then goes
    // through a config-change detach and reattach. The list still holding just two entries shows
    // that reattaching does not register the factories again.
    first.getPlugins().attachToActivity(activity);
    first.getPlugins().add(plugin);
    plugin.onDetachedFromActivityForConfigChanges();
    plugin.onReattachedToActivityForConfigChanges(ab);
    assertEquals(both, first.registered);
    assertTrue(ATFlutterEventManager.getInstance().isBoundTo(first.getDartExecutor()));
    first.destroy();

    CountingEngine second = new CountingEngine(activity);
    // The same plugin instance on a new engine has to register both factories again and move the
    // event binding to the second engine's messenger.
    second.getPlugins().add(plugin);
    plugin.onReattachedToActivityForConfigChanges(ab);
    assertEquals(both, second.registered);
    assertTrue(ATFlutterEventManager.getInstance().isBoundTo(second.getDartExecutor()));
  }

  @Test
  public void engineDetachReleasesOnlyItsOwnEventChannel() {
    ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup();
    ActivityController<MainActivity> b = Robolectric.buildActivity(MainActivity.class).setup();
    DartExecutor dartA = a.get().getFlutterEngine().getDartExecutor();
    DartExecutor dartB = b.get().getFlutterEngine().getDartExecutor();
    ATFlutterEventManager events = ATFlutterEventManager.getInstance();
    // b was set up last, so the event channel is bound to b.
    assertTrue(events.isBoundTo(dartB));
    a.destroy();
    assertFalse(events.isBoundTo(dartA));
    // Destroying a leaves b's binding in place, because releasing only happens for the messenger
    // that is bound.
    assertTrue(events.isBoundTo(dartB));
    b.destroy();
    // Destroying the engine that holds the binding releases it.
    assertFalse(events.isBoundTo(dartB));
  }
}
