/*
 * The native ad platform view: shows its placement's ad as the banner view does and reports
 * "nativeAdLoaded" or "nativeAdLoadFailed".
 */
package com.brilano.flutter.nativead;

import android.content.Context;

import com.brilano.flutter.banner.ATAndroidBannerView;

import java.util.Map;

public class ATAndroidNativeView extends ATAndroidBannerView {
  ATAndroidNativeView(Context context, int id, Map<String, Object> creationParams) {
    super(context, id, creationParams, "native");
  }
}
