// Stand-in for the Brilano ad SDK (ad service, not served): a view that loads an ad for a placement,
// the ad being a plain placeholder (a grey box with the word "Ad"); an empty placement is refused.
package com.brilano.sdk.core.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ATAdView extends FrameLayout {
  public interface Listener {
    void onAdLoaded();

    void onAdLoadFailed(String error);
  }

  public ATAdView(Context context) {
    super(context);
  }

  public void loadAd(String placementId, Listener listener) {
    if (placementId == null || placementId.isEmpty()) {
      listener.onAdLoadFailed("placement id is empty");
      return;
    }
    TextView ad = new TextView(getContext());
    ad.setText("Ad");
    ad.setGravity(Gravity.CENTER);
    ad.setTextColor(Color.WHITE);
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(Color.GRAY);
    ad.setBackground(shape);
    removeAllViews();
    addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    listener.onAdLoaded();
  }
}
