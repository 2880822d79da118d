/*
 * Continues a bid request once initialization ends. On success it moves to building the filter map
 * on the thread pool, and on failure it passes the init error message straight to the bid
 * listener.
 */
package com.brilano.sdk.mediation.adapters.mbg;

import android.content.Context;

import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.MediationInitCallback;

import java.util.Map;

class BidInfoInitCallback implements MediationInitCallback {
   /**
    * These fields carry the request state that BidMapBuilderTask and BuyerUidCallbackAdapter read
    * further down the chain.
    */
   final MbgInitManager manager;
   final Map serverExtra;
   final int adType;
   final Context context;
   final Map localExtra;
   final ATBidRequestInfoListener listener;

   public BidInfoInitCallback(MbgInitManager manager, Map serverExtra, int adType, Context context, Map localExtra, ATBidRequestInfoListener listener) {
      this.manager = manager;
      this.serverExtra = serverExtra;
      this.adType = adType;
      this.context = context;
      this.localExtra = localExtra;
      this.listener = listener;
   }

   @Override
   public void onSuccess() {
      MbgInitManager.postToThreadPool(this.manager, new BidMapBuilderTask(this));
   }

   @Override
   public void onFail(String errorMsg) {
      // With a null listener the failure is dropped silently.
      if (this.listener != null) {
         this.listener.onFailed(errorMsg);
      }

   }
}
