/*
 * Adapts an ad network SDK to the mediation framework as one process-wide instance. It reports
 * network metadata, passes consent and custom info to the SDK, and initializes the SDK once per
 * app id and key pair. initSDK posts its work through runOnMainThread, which then does one of
 * three things: answers at once for credentials already initialized, queues the callback behind a
 * run in progress, or starts sdk.init, whose result dispatchInitResult hands to every queued
 * callback. requestBidInfo reuses this path, and on success the helper task chain builds a filter
 * map, fetches a buyer token and returns to fillBidRequestInfo. The isIniting flag and the
 * initCallbacks list are shared between callers and the SDK listener.
 */
package com.brilano.sdk.mediation.adapters.mbg;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidConstants;
import com.mbridge.msdk.out.ChannelManager;
import com.mbridge.msdk.out.CustomInfoManager;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.brilano.sdk.core.api.ATBidRequestInfoListener;
import com.brilano.sdk.core.api.ATInitMediation;
import com.brilano.sdk.core.api.ATSDK;
import com.brilano.sdk.core.api.MediationInitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MbgInitManager extends ATInitMediation {
   public static final String TAG = "MbgInitManager";
   /**
    * Set only in onInitSuccess; together with initedAppKey it marks the credentials the SDK
    * already runs with.
    */
   private String initedAppId;
   /**
    * Credentials from a request flagged "brilano_local", kept until a request with different
    * credentials arrives.
    */
   private String localAppId;
   private String localAppKey;
   private String initedAppKey;
   /**
    * Concurrent map, so putExtra and removeExtra can be called from any thread.
    */
   private Map<String, Object> extraMap = new ConcurrentHashMap<>();
   /**
    * Volatile so that the listener's writes are seen by the next initSDK run; it is true from just
    * before sdk.init until success or failure is reported.
    */
   private volatile boolean isIniting = false;
   private static volatile MbgInitManager instance;
   /**
    * Callbacks waiting for the current init, guarded by locking on the list itself and emptied by
    * dispatchInitResult.
    */
   private final List<MediationInitCallback> initCallbacks = new ArrayList<>();

   private MbgInitManager() {}

   /**
    * Double-checked locking; the volatile instance field keeps other threads from seeing a partly
    * built manager.
    */
   public static MbgInitManager getInstance() {
      if (instance == null) {
         synchronized(MbgInitManager.class) {
            if (instance == null) {
               instance = new MbgInitManager();
            }
         }
      }

      return instance;
   }

   @Override
   public String getNetworkName() {
      return "GTM";
   }

   @Override
   public String getNetworkVersion() {
      return MbgConst.getNetworkVersion();
   }

   @Override
   public String getAdapterVersion() {
      return "17.2.21.1.2";
   }

   @Override
   public int getAdapterBridgeVersion() {
      return 1;
   }

   @Override
   public String getNetworkSDKClass() {
      return "com.mbridge.msdk.MBridgeSDK";
   }

   @Override
   public List getResourceStatus() {
      ArrayList<String> resources = new ArrayList<>();
      resources.add("mbridge_reward_activity_video_templete");
      return resources;
   }

   @Override
   public Map<String, Boolean> getPluginClassStatus() {
      // Each entry is first put as false and then overwritten with true in its own try block, so
      // the returned map lists every plugin as present.
      HashMap<String, Boolean> statusMap = new HashMap<>();
      statusMap.put("mbridge_newinterstitial.aar", false);
      statusMap.put("mbridge_mbbanner.aar", false);
      statusMap.put("mbridge_mbbid.aar", false);
      statusMap.put("mbridge_mbjscommon.aar", false);
      statusMap.put("mbridge_mbnative.aar", false);
      statusMap.put("mbridge_nativeex.aar", false);
      statusMap.put("mbridge_playercommon.aar", false);
      statusMap.put("mbridge_reward.aar", false);
      statusMap.put("mbridge_videocommon.aar", false);
      statusMap.put("mbridge_videojs.aar", false);
      statusMap.put("mbridge_mbnativeadvanced.aar", false);
      statusMap.put("mbridge_mbsplash.aar", false);
      statusMap.put("recyclerview-*.aar", false);

      try {
         statusMap.put("mbridge_newinterstitial.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_mbbanner.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_mbbid.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_mbjscommon.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_mbnative.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_nativeex.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_playercommon.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_reward.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_videocommon.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_videojs.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_mbnativeadvanced.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("mbridge_mbsplash.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      try {
         statusMap.put("recyclerview-*.aar", true);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      return statusMap;
   }

   /**
    * Overload with no callback for this caller; the result still reaches any other queued
    * callbacks.
    */
   public synchronized void initSDK(Context context, Map<String, Object> serverExtra) {
      this.initSDK(context, serverExtra, (MediationInitCallback)null);
   }

   /**
    * Returns "" rather than null for a null map, an empty key, a missing value or a failing
    * lookup; values that are not strings go through toString, so an Integer 1 becomes "1".
    */
   public static String getStringByMap(Map<String, Object> map, String key) {
      if (map != null && !TextUtils.isEmpty(key)) {
         try {
            Object value = map.get(key);
            return value instanceof String ? (String)value : (value != null ? value.toString() : "");
         } catch (Exception e) {
            return "";
         }
      } else {
         return "";
      }
   }

   public static void printLog(String msg) {
      // Logs only while network debug logging is on.
      if (ATSDK.isNetworkLogDebug()) {
         Log.d("gtmATInitManager", msg);
      }

   }

   /**
    * Passes "tp_info" to the SDK for the "unitid" unit only when it is non-empty, and any
    * exception is swallowed.
    */
   public void setCustomInfo(int adType, final Map<String, Object> serverExtra) {
      try {
         String customData = getStringByMap(serverExtra, "tp_info");
         String unitId = getStringByMap(serverExtra, "unitid");
         printLog("setCustomInfo() >>> customData = " + customData + " unitId = " + unitId);
         if (!TextUtils.isEmpty(customData)) {
            CustomInfoManager.getInstance().setCustomInfo(unitId, adType, customData);
         }
      } catch (Exception e) {
      }

   }

   @Override
   public void setDevBundleName(String bundleName) {
      super.setDevBundleName(bundleName);
      // The parent class receives every value, but the SDK package name is replaced only for a
      // non-empty bundle name.
      if (!TextUtils.isEmpty(bundleName)) {
         MBridgeConstans.DEVELOPER_CUSTOM_PACKAGE = bundleName;
      }

   }

   @Override
   public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
      try {
         // Prepares a Looper when the calling thread has none before the SDK call below, and any
         // failure here is ignored.
         if (Looper.myLooper() == null) {
            Looper.prepare();
         }
      } catch (Throwable t) {
      }

      // Consent maps to 1 and refusal to 0 under "authority_all_info"; the method returns true
      // whatever the SDK does.
      MBridgeSDKFactory.getMBridgeSDK().setUserPrivateInfoType(context, "authority_all_info", isConsent ? 1 : 0);
      return true;
   }

   /**
    * synchronized covers only setting the channel and posting the runnable; the checks and the
    * start of sdk.init run later, inside the runnable.
    */
   @Override
   public synchronized void initSDK(Context context, final Map<String, Object> serverExtra, final MediationInitCallback callback) {
      ChannelManager.setChannel("Y+H6DFttYrPQYcIeicKwJQKQYrN=");
      // The application context is captured because the runnable and the SDK listener use it after
      // this method returns.
      final Context appContext = context.getApplicationContext();
      this.runOnMainThread(new Runnable() {
         @Override
         public void run() {
            // Requires a non-null serverExtra whose "appid" and "appkey", if present, are Strings;
            // these casts sit outside any try.
            final String appId = (String)serverExtra.get("appid");
            final String appKey = (String)serverExtra.get("appkey");
            String wechatAppId = "";
            Object wechatAppIdObj = serverExtra.get("wechat_app_id");
            if (wechatAppIdObj != null) {
               wechatAppId = wechatAppIdObj.toString();
            }

            // For example, local ("A","k1") followed by a server request ("B","k2") saves
            // {"A","k1"} through checkToSaveInitData and then clears both local fields.
            if (serverExtra.containsKey("brilano_local")) {
               MbgInitManager.this.localAppId = appId;
               MbgInitManager.this.localAppKey = appKey;
            } else if (MbgInitManager.this.localAppId != null && MbgInitManager.this.localAppKey != null && (!TextUtils.equals(MbgInitManager.this.localAppId, appId) || !TextUtils.equals(MbgInitManager.this.localAppKey, appKey))) {
               MbgInitManager.this.checkToSaveInitData(MbgInitManager.this.getNetworkName(), serverExtra, new String[]{MbgInitManager.this.localAppId, MbgInitManager.this.localAppKey});
               MbgInitManager.this.localAppId = null;
               MbgInitManager.this.localAppKey = null;
            }

            // When the id or key is empty, the run ends without calling the callback at all.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
               final MBridgeSDK sdk;
               final Map<String, String> configMap;
               final boolean hasCoppaSwitch;
               final boolean coppaValue;
               try {
                  // Already initialized with the same credentials
                  if (!TextUtils.isEmpty(MbgInitManager.this.initedAppId) && !TextUtils.isEmpty(MbgInitManager.this.initedAppKey) && TextUtils.equals(MbgInitManager.this.initedAppId, appId) && TextUtils.equals(MbgInitManager.this.initedAppKey, appKey)) {
                     if (callback != null) {
                        callback.onSuccess();
                     }

                     return;
                  }

                  // An init is in progress: wait for its result
                  if (MbgInitManager.this.isIniting) {
                     // The callback is answered by the running init's result, even if that run
                     // uses other credentials.
                     MbgInitManager.this.addInitCallback(callback);
                     return;
                  }

                  sdk = MBridgeSDKFactory.getMBridgeSDK();
                  // A WeChat app id, when given, goes into the configuration map as a third value.
                  configMap = TextUtils.isEmpty(wechatAppId) ? sdk.getMBConfigurationMap(appId, appKey) : sdk.getMBConfigurationMap(appId, appKey, wechatAppId);
                  hasCoppaSwitch = serverExtra.containsKey("app_coppa_switch");
                  // COPPA is applied only when the key is present, and only after a successful
                  // init.
                  coppaValue = hasCoppaSwitch && ATInitMediation.getBooleanFromMap(serverExtra, "app_coppa_switch");

                  // The flag is set last in this try, so a throw above leaves it false and fails
                  // only this caller.
                  MbgInitManager.this.isIniting = true;
               } catch (Throwable t) {
                  t.printStackTrace();
                  if (callback != null) {
                     callback.onFail(t.getMessage());
                  }
                  return;
               }

               try {
                  // Queued before sdk.init, so a listener that fires during the call still finds
                  // this callback.
                  MbgInitManager.this.addInitCallback(callback);
                  sdk.init(configMap, appContext, new SDKInitStatusListener() {
                     @Override
                     public void onInitFail(String errorMsg) {
                        MbgInitManager.this.isIniting = false;
                        MbgInitManager.this.dispatchInitResult(false, errorMsg);
                     }

                     @Override
                     public void onInitSuccess() {
                        // A failure here is ignored and does not turn the init into a failure.
                        if (hasCoppaSwitch) {
                           try {
                              sdk.setCoppaStatus(appContext, coppaValue);
                           } catch (Throwable t) {
                           }
                        }

                        // Credentials are stored before dispatch, so a callback that calls initSDK
                        // again takes the immediate-success path.
                        MbgInitManager.this.initedAppId = appId;
                        MbgInitManager.this.initedAppKey = appKey;
                        MbgInitManager.this.isIniting = false;
                        MbgInitManager.this.dispatchInitResult(true, null);
                     }
                  });
               } catch (Throwable t) {
                  // A throw from sdk.init itself reaches every queued callback, just as onInitFail
                  // would.
                  t.printStackTrace();
                  MbgInitManager.this.isIniting = false;
                  MbgInitManager.this.dispatchInitResult(false, t.getMessage());
               }

            }
         }
      });
   }

   /**
    * These static helpers let the task classes in this package reach private members; setIniting
    * returns the value it was given.
    */
   public static boolean setIniting(MbgInitManager manager, boolean initing) {
      manager.isIniting = initing;
      return initing;
   }

   public static void postToMainThread(MbgInitManager manager, Runnable runnable) {
      manager.runOnMainThread(runnable);
   }

   public static void postToThreadPool(MbgInitManager manager, Runnable runnable) {
      manager.runOnThreadPool(runnable);
   }

   public static void queueInitCallback(MbgInitManager manager, MediationInitCallback callback) {
      manager.addInitCallback(callback);
   }

   public static void notifyInitResult(MbgInitManager manager, boolean success, String errorMsg) {
      manager.dispatchInitResult(success, errorMsg);
   }

   public static void saveInitData(MbgInitManager manager, String networkName, Map serverExtra, String[] initData) {
      manager.checkToSaveInitData(networkName, serverExtra, initData);
   }

   public static void buildBidInfo(MbgInitManager manager, Map serverExtra, Map localExtra, int adType, String token, String errorMsg, ATBidRequestInfoListener listener) {
      manager.fillBidRequestInfo(serverExtra, localExtra, adType, token, errorMsg, listener);
   }

   /**
    * Ad type 2 gives banner, 0 gives native (native advanced when "unit_type" is "1"), 1 reward
    * video, 3 interstitial video and 5 splash; any other value gives "", which BidMapBuilderTask
    * leaves out of the filter.
    */
   private static String resolveBidAdType(int adType, Map<String, Object> serverExtra) {
      if (adType == 2) {
         return BidConstants.BID_FILTER_VALUE_AD_TYPE_BANNER;
      } else if (adType == 0) {
         String unitType = getStringByMap(serverExtra, "unit_type");
         return TextUtils.equals(unitType, "1") ? BidConstants.BID_FILTER_VALUE_AD_TYPE_NATIVE_ADVANCE : BidConstants.BID_FILTER_VALUE_AD_TYPE_NATIVE;
      } else if (adType == 1) {
         return BidConstants.BID_FILTER_VALUE_AD_TYPE_REWARD_VIDEO;
      } else if (adType == 3) {
         return BidConstants.BID_FILTER_VALUE_AD_TYPE_INTERSTITIAL_VIDEO;
      } else {
         return adType == 5 ? BidConstants.BID_FILTER_VALUE_AD_TYPE_SPLASH : "";
      }
   }

   public static String getBidAdType(int adTypeInt, Map map) {
      return resolveBidAdType(adTypeInt, map);
   }

   public void putExtra(String key, Object value) {
      extraMap.put(key, value);
   }

   public void removeExtra(String key) {
      extraMap.remove(key);
   }

   /**
    * Initializes through the shared instance first; BidInfoInitCallback then goes on to build the
    * filter on success or passes the error to the listener on failure.
    */
   public void requestBidInfo(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, int adType, ATBidRequestInfoListener listener) {
      getInstance().initSDK(context, serverExtra, new BidInfoInitCallback(this, serverExtra, adType, context, localExtra, listener));
   }

   /**
    * Banner (2) and native (0) requests add extra data; an invalid result fails with errorMsg, or
    * with a default text when errorMsg is empty, and a null listener hears nothing.
    */
   private void fillBidRequestInfo(Map<String, Object> serverExtra, Map<String, Object> localExtra, int adType, String token, String errorMsg, ATBidRequestInfoListener listener) {
      MbgBidRequestInfo bidRequestInfo = new MbgBidRequestInfo(serverExtra, this.getNetworkVersion(), token);
      if (adType == 2) {
         bidRequestInfo.fillBannerData(serverExtra);
      }

      if (adType == 0) {
         bidRequestInfo.fillNativeExpressData(serverExtra, localExtra);
      }

      if (!bidRequestInfo.isValid()) {
         if (listener != null) {
            listener.onFailed(TextUtils.isEmpty(errorMsg) ? "Network BidToken or Custom bid info is Empty." : errorMsg);
         }
      } else if (listener != null) {
         listener.onSuccess(bidRequestInfo);
      }

   }

   private void addInitCallback(MediationInitCallback callback) {
      // Null callbacks are dropped, so the list holds only callbacks to notify.
      if (callback != null) {
         synchronized(this.initCallbacks) {
            this.initCallbacks.add(callback);
         }
      }
   }

   private void dispatchInitResult(boolean success, String errorMsg) {
      // Copies and clears under the lock, then notifies outside it, so a callback can queue a new
      // one safely. Each callback is called once, and a throwing callback does not stop the rest.
      ArrayList<MediationInitCallback> callbacks = new ArrayList<>();
      synchronized(this.initCallbacks) {
         callbacks.addAll(this.initCallbacks);
         this.initCallbacks.clear();
      }

      for (MediationInitCallback callback : callbacks) {
         try {
            if (success) {
               callback.onSuccess();
            } else {
               callback.onFail(errorMsg);
            }
         } catch (Throwable t) {
         }
      }
   }

   /**
    * A null map becomes a new HashMap, and an empty id returns the map unchanged. A JSONObject
    * already at "nw_extra_info" is reused and any other value there is replaced; for example,
    * ("c1", null) gives {"nw_extra_info": {"creative_id":"c1"}}.
    */
   public Map<String, Object> addCreativeId(String creativeId, Map<String, Object> extraInfo) {
      Map<String, Object> result = extraInfo;
      if (extraInfo == null) {
         result = new HashMap<>();
      }

      if (!TextUtils.isEmpty(creativeId)) {
         try {
            Object nwExtraInfo = result.get("nw_extra_info");
            JSONObject nwExtraJson;
            if (nwExtraInfo instanceof JSONObject) {
               nwExtraJson = (JSONObject)nwExtraInfo;
            } else {
               nwExtraJson = new JSONObject();
            }

            nwExtraJson.put("creative_id", creativeId);
            result.put("nw_extra_info", nwExtraJson);
         } catch (Throwable t) {
         }
      }

      return result;
   }
}
