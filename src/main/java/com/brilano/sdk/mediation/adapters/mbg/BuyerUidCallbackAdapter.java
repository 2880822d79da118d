/*
 * Takes the SDK's buyer token or error message and finishes the bid request by having the manager
 * build and report the bid info to the original listener.
 */
package com.brilano.sdk.mediation.adapters.mbg;

import com.mbridge.msdk.mbbid.out.MTGBuyerUidCallback;

class BuyerUidCallbackAdapter implements MTGBuyerUidCallback {
   final BuyerUidRequestTask requestTask;

   public BuyerUidCallbackAdapter(BuyerUidRequestTask requestTask) {
      this.requestTask = requestTask;
   }

   @Override
   public void onBuyerUidCreated(String token, String errorMsg) {
      BidInfoInitCallback callback = this.requestTask.builderTask.callback;
      MbgInitManager.buildBidInfo(callback.manager, callback.serverExtra, callback.localExtra, callback.adType, token, errorMsg, callback.listener);
   }
}
