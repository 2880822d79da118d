/*
 * A platform view that shows the ad for the placement id in its creation params and reports the
 * load result to Dart as "<kind>AdLoaded" or "<kind>AdLoadFailed" through ATFlutterEventManager.
 */
package com.brilano.flutter.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brilano.flutter.ATFlutterEventManager;
import com.brilano.flutter.utils.FlutterPluginUtil;
import com.brilano.sdk.core.api.ATAdView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class ATAndroidBannerView implements PlatformView {
  private final ATAdView adView;

  public ATAndroidBannerView(Context context, BinaryMessenger messenger, int id, Map<String, Object> creationParams) {
    this(context, id, creationParams, "banner");
  }

  protected ATAndroidBannerView(Context context, int id, Map<String, Object> creationParams, String kind) {
    // Ads open from an activity, so the attached one is preferred to the context given.
    Activity activity = FlutterPluginUtil.getActivity();
    adView = new ATAdView(activity != null ? activity : context);
    Object placement = creationParams == null ? null : creationParams.get("placementID");
    String placementId = placement == null ? "" : placement.toString();
    adView.loadAd(placementId, new ATAdView.Listener() {
      @Override
      public void onAdLoaded() {
        ATFlutterEventManager.getInstance().sendCallbackMsgToFlutter(kind + "AdLoaded", id, placementId, null);
      }

      @Override
      public void onAdLoadFailed(String error) {
        ATFlutterEventManager.getInstance().sendCallbackMsgToFlutter(kind + "AdLoadFailed", id, placementId, error);
      }
    });
  }

  @Override
  public View getView() {
    return adView;
  }

  @Override
  public void dispose() {
    adView.removeAllViews();
  }
}
