/*
 * Asks the SDK's bid manager for a buyer token with the filter map, and passes the request state
 * along through BuyerUidCallbackAdapter.
 */
package com.brilano.sdk.mediation.adapters.mbg;

import com.mbridge.msdk.mbbid.out.BidManager;

import java.util.Map;

class BuyerUidRequestTask implements Runnable {
   final BidMapBuilderTask builderTask;
   final Map filterMap;

   public BuyerUidRequestTask(BidMapBuilderTask builderTask, Map filterMap) {
      this.builderTask = builderTask;
      this.filterMap = filterMap;
   }

   @Override
   public void run() {
      BidManager.getBuyerUid(this.builderTask.callback.context, this.filterMap, new BuyerUidCallbackAdapter(this));
   }
}
