/*
 * Builds the buyer-token filter map from the request's server data on the thread pool, then passes
 * it to BuyerUidRequestTask on the main thread. Keys are added only for a non-empty placement id,
 * unit id and resolved ad type. For example, unitid "123" with ad type 1 and no placement id gives
 * two entries.
 */
package com.brilano.sdk.mediation.adapters.mbg;

import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidConstants;

import java.util.HashMap;

class BidMapBuilderTask implements Runnable {
   final BidInfoInitCallback callback;

   public BidMapBuilderTask(BidInfoInitCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      // A capacity of 3 matches the three keys that can be added.
      HashMap filterMap = new HashMap(3);
      String placementId = MbgInitManager.getStringByMap(this.callback.serverExtra, "placement_id");
      String unitId = MbgInitManager.getStringByMap(this.callback.serverExtra, "unitid");
      if (!TextUtils.isEmpty(placementId)) {
         filterMap.put(BidConstants.BID_FILTER_KEY_PLACEMENT_ID, placementId);
      }

      if (!TextUtils.isEmpty(unitId)) {
         filterMap.put(BidConstants.BID_FILTER_KEY_UNIT_ID, unitId);
      }

      String adType = MbgInitManager.getBidAdType(this.callback.adType, this.callback.serverExtra);
      if (!TextUtils.isEmpty(adType)) {
         filterMap.put(BidConstants.BID_FILTER_KEY_AD_TYPE, adType);
      }

      MbgInitManager.postToMainThread(this.callback.manager, new BuyerUidRequestTask(this, filterMap));
   }
}
