/*
 * Hosts the Flutter UI and bridges it to Android services: it registers plugins and the
 * "google_billing", "juhua_billing" and "sp_commit" method channels, passes "launch" deep links to
 * MyCommonPlugin, and records app-open and app-link channel data in Firebase Analytics and shared
 * preferences. Google Play purchases go through a BillingManager that the "connect" call creates.
 * Its listener pushes purchase lists back to Dart over the same google_billing channel. Replies to
 * Dart go through finishWithSuccess, which falls back to an error reply and a "reportPayLog" call
 * when sending fails.
 */
package com.melnotia.meyo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import bolts.AppLinks
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.melnotia.meyo.verify.MyVerifyCodeViewPlugin
import com.melnotia.my_common_plugin.MyCommonPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class MainActivity : io.flutter.embedding.android.FlutterActivity() {

    /**
     * Null until Dart calls "connect"; each connect replaces it through initGooglePay and
     * "destroy" clears it, so billing calls go through a safe call and do nothing while no manager
     * exists.
     */
    private var billingManager: BillingManager? = null
    /**
     * Bound to the main looper so billing callbacks can hand their replies and Dart invocations to
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is the preferences file name the Flutter shared_preferences plugin uses, so values
     * written here share storage with the Dart side.
     */
    private val SHARED_PREFERENCES_NAME = "FlutterSharedPreferences"

    /**
     * Epoch milliseconds of the last accepted launch link; linkJumpAction drops links that arrive
     * within 2000 ms of it.
     */
    var preJumpTime = 0L
    /**
     * Set in onCreate; before that it is null and every write through it is skipped.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Plugins are added before super.configureFlutterEngine and the channels after it. One try
     * block covers every step, so an exception in any step skips all later steps and can leave
     * methodChannel null.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {

        Log.d("MainActivity", "configureFlutterEngine")

        try {

            flutterEngine.plugins.add(MainPlugin(window, this))

            flutterEngine.plugins.add(MyVerifyCodeViewPlugin())

            super.configureFlutterEngine(flutterEngine)

            buildMethodChannel(flutterEngine)
            buildJuHuaMethodChannel(flutterEngine)
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "sp_commit").setMethodCallHandler(SPCommitHandler(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the MyCommonPlugin instance registered on the attached engine; returns null when no
     * engine is attached, when the plugin is not registered, or when the lookup throws.
     */
    private fun getMyCommonPlugin() : MyCommonPlugin? {
        try{
            return flutterEngine?.plugins?.get(MyCommonPlugin::class.java) as MyCommonPlugin?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine)
    }

    /**
     * Exceptions from the superclass's result dispatch are printed and swallowed instead of ending
     * the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }



    //    创建后立刻执行的回调
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE)

        // The flag is written right after the first "open" event, so later launches skip the event
        // until app data is cleared.
        if (preferences?.getBoolean("open", false) == false) {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context).logEvent("open", bundle)
            preferences?.edit()?.putBoolean("open", true)?.apply()
        }



        // Runs after super.onCreate, which attaches the Flutter engine, so the MyCommonPlugin
        // lookup has an engine to search.
        linkJumpAction()

    }

    override fun onResume() {
        try {
            // A RuntimeException from the superclass's resume is printed and swallowed so the
            // notification clearing below still runs.
            super.onResume()
        } catch (e: RuntimeException) {
            e.printStackTrace()

        }

        //        用于清楚 notification
        // Clears all of this app's notifications whenever the activity is resumed.
        NotificationManagerCompat.from(applicationContext).cancelAll();

    }

    /**
     * Acts only on a link whose host is "launch" and that has non-empty "type" and "value" query
     * parameters; both values go into MyCommonPlugin.initMap and then to fromLaunchJumpAction.
     * Example: with preJumpTime at 10000, a link at 11500 gives 1500, which is not over 2000, so
     * it is dropped; a link at 12001 passes and resets preJumpTime.
     */
    private fun linkJumpAction() {
        var uri = intent?.data;

        if(uri != null){
            if ("launch" == uri.getHost()) {
                var type = uri.getQueryParameter("type");
                var value = uri.getQueryParameter("value");
                if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)){
                    if(System.currentTimeMillis() - preJumpTime > 2000 ){
                        // Both puts use !!, so they expect MyCommonPlugin to be registered with a
                        // non-null initMap; otherwise a NullPointerException leaves this method.
                        getMyCommonPlugin()?.initMap!!.put("type", "" + type);
                        getMyCommonPlugin()?.initMap!!.put("value", "" + value);
                        // Updated only when a link is accepted, so a dropped link does not extend
                        // the 2000 ms window.
                        preJumpTime = System.currentTimeMillis()

                        getMyCommonPlugin()?.fromLaunchJumpAction("" + type, "" + value);
                    }
                }
            }
        }
    }

    private fun checkPermissions(){

        if (!permissionsGranted()){
            requestPermissions()
        }

    }

    private fun permissionsGranted(): Boolean {
        if (ContextCompat.checkSelfPermission(
                context as Activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context as Activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context as Activity,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        return false
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            context as Activity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            ),
            100
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the activity's intent property return this new intent, which both
        // handlers below read; without it they would read the intent that first started the
        // activity.
        setIntent(intent)
        Log.d("MainActivity","onNewIntent");

        linkJumpAction()
        getTargetUrlFromInboundIntent()
    }

    override fun onStart() {
        Log.d("MainActivity","onStart");
        super.onStart()
        // Rechecks the activity's current intent on every start, not only on the first one.
        getTargetUrlFromInboundIntent()
    }

    /**
     * Reads the target URL from an app-link intent and takes the first "channel" query value, so a
     * query that repeats channel uses only its first value. Logs it as an "fb" analytics event
     * even when empty, and stores it only when non-empty. Any exception here, including one from
     * the app-link parsing, is printed and ignored.
     */
    private fun getTargetUrlFromInboundIntent(){
        try {
            val appLinkData: Uri? = AppLinks.getTargetUrlFromInboundIntent(this, intent)
            if (appLinkData != null) {
                val channels = appLinkData.getQueryParameters("channel")
                if (channels.size > 0) {
                    val channel = channels[0]
                    val bundle = Bundle()
                    bundle.putString("channel", channel)
                    FirebaseAnalytics.getInstance(context).logEvent("fb", bundle)
                    if (!TextUtils.isEmpty(channel)) {
                        // The "flutter." prefix matches the key form the shared_preferences plugin
                        // uses, so Dart reads this as "router_channel". commit writes
                        // synchronously before returning, and nothing is written while preferences
                        // is null.
                        preferences?.edit()?.putString("flutter.router_channel", channel)?.commit()
                    }
                }
            }
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }

    /**
     * Sends data as the success reply. If that throws, reportLog receives "<key>,<message>", for
     * example "_queryConcurrent,X" for key "_queryConcurrent" and message "X", and an error reply
     * is tried instead.
     */
    private fun finishWithSuccess(
        result: MethodChannel.Result,
        data: Any,
        key: String
    ) {
        try {
            result.success(data)
        } catch (e: Throwable) {
            e.printStackTrace()
            reportLog(key + "," + e.message)
            finishWithError(result)
        }
    }

    /**
     * Replies with an empty error code and the message "finishWithError"; if that also throws,
     * only "finishWithError <message>" is reported and the call gets no reply.
     */
    private fun finishWithError(result: MethodChannel.Result) {

        try {
            result.error("", "finishWithError", null)
        } catch (e: Throwable) {
            e.printStackTrace()
            reportLog("finishWithError " + e.message)
        }
    }




    /**
     * Sends msg to the Dart "reportPayLog" handler on the google_billing channel, using an empty
     * string for null; it does nothing until buildMethodChannel has set methodChannel.
     */
    private fun reportLog(msg: String?) {

        try {
            methodChannel?.invokeMethod("reportPayLog", msg ?: "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Works like reportLog but calls the Dart "writePayLog" method; "buy" uses it to record the
     * sku and uid of each purchase it launches.
     */
    private fun writePayLog(msg: String?) {
        try {
            methodChannel?.invokeMethod("writePayLog", msg ?: "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Destroys any previous manager first, so only one BillingManager and one listener are live.
     * The listener turns each Purchase into a map with the same eight keys and sends the list to
     * Dart as "onPurchasesUpdated".
     */
    private fun initGooglePay() {
        billingManager?.destroy()

        billingManager = BillingManager(this, object : BillingManager.BillingUpdatesListener {

            // Forwards only the purchase token to Dart; the result code is not sent and any
            // failure is swallowed.
            override fun onConsumeFinished(token: String?, result: Int) {

                try {
                    methodChannel?.invokeMethod("onConsumeFinished", token)
                } catch (e: Throwable) {

                }
            }

            // Query results carry an empty message, and the Dart call is posted to handler, so it
            // runs on the main thread.
            override fun onQueryPurchasesUpdated(code: Int, purchases: MutableList<Purchase>?) {

                try {
                    Log.d("Billing", "Billing --> onQueryPurchasesUpdated code:$code")

                    val list = mutableListOf<Map<String, Any?>>()

                    purchases?.forEach {

                        // Only the first product id of a purchase is sent; a purchase with no ids
                        // gets an empty sku.
                        val sku = if (it.getSkus().size > 0) it.getSkus()[0] else ""
                        list.add(
                            mapOf(
                                "orderId" to it.orderId, "purchaseState" to it.purchaseState, "sku" to sku, "originalJson" to it.originalJson,
                                "signature" to it.signature, "token" to it.purchaseToken, "purchaseTime" to it.purchaseTime, "sources" to "google"
                            )
                        )
                    }

                    val params = mapOf<String, Any?>(
                        "code" to code,
                        "message" to "",
                        "list" to list
                    )
                    // Deliver the result on the main thread
                    handler.post {
                        try {
                            methodChannel?.invokeMethod("onPurchasesUpdated", params)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                } catch (e: Throwable) {

                }
            }

            // Builds the same list as onQueryPurchasesUpdated but passes the billing message
            // through and invokes Dart without going through handler.
            override fun onPurchasesUpdated(code: Int, message: String?, purchases: MutableList<Purchase>?) {

                try {
                    Log.d("Billing", "Billing --> onPurchasesUpdated code:$code")

                    val list = mutableListOf<Map<String, Any?>>()

                    purchases?.forEach {

                        var sku = ""
                        if (it.getSkus().size > 0) {
                            sku = it.getSkus()[0]
                        }
                        list.add(
                            mapOf(
                                "orderId" to it.orderId, "purchaseState" to it.purchaseState, "sku" to sku, "originalJson" to it.originalJson,
                                "signature" to it.signature, "token" to it.purchaseToken, "purchaseTime" to it.purchaseTime, "sources" to "google"
                            )
                        )
                    }

                    var params = mapOf<String, Any?>(
                        "code" to code,
                        "message" to message,
                        "list" to list
                    )
                    try {
                        methodChannel?.invokeMethod("onPurchasesUpdated", params)
                    } catch (e: Throwable) {

                    }

                } catch (e: Throwable) {

                }
            }

        })

    }

    /**
     * Assigned by buildMethodChannel; reportLog, writePayLog and the billing listener all send
     * through it, so they do nothing until configureFlutterEngine reaches that step.
     */
    var methodChannel: MethodChannel? = null


    var juHuaMethodChannel: MethodChannel? = null

    private fun buildJuHuaMethodChannel(flutterEngine: FlutterEngine) {
        juHuaMethodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "juhua_billing"
        )

        juHuaMethodChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "connect" -> {

                    result.success("")
                }
                "query" -> {

                    result.success("")
                }

                "buy" -> {

                    result.success("")
                }

                "list" -> {

                    result.success("")
                }

                "consume" -> {

                    result.success("")
                }

                "destroy" -> {

                    result.success("")

                }
            "aesEncrypt" ->{
                var content = call.arguments as String
                result.success(content)
            }
            "decrypt" -> {
                var content = call.arguments as String
                result.success(content)
            }

                else -> {
                    result.notImplemented()
                }
            }
        }
    }

/***
 * 创建MethodChannel
 * */

    private fun buildMethodChannel(flutterEngine: FlutterEngine) { // 初始化谷歌支付方式 methodChannel
       // Most methods reply at once with an empty string; purchase data reaches Dart later through
       // the listener's "onPurchasesUpdated" calls on this same channel.
       methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
           "google_billing"
        )

        methodChannel?.setMethodCallHandler { call, result ->
            when (call.method) {
                "connect" -> {

                    try {
                        // When getPayType() returns 2, connect skips Google billing and replies
                        // with the JSON string {"code":0} without creating a BillingManager.
                        if(com.melnotia.meyo.MainPlugin.getPayType() == 2){
                            val json = JSONObject()
                            json.put("code", 0)
                            result.success(json.toString())
                            return@setMethodCallHandler
                        }
                        val TAG = "MainActivity"
                        Log.e(TAG,"我是谷歌下面的哈哈哈")
                        // Replaces any existing manager, so a second connect leaves only the
                        // newest connection's listener active.
                        initGooglePay()

                        // Once the connection callback fires, the reply is posted to the main
                        // thread as a JSON string holding its code and message; the key tags any
                        // send failure in the report.
                        billingManager?.startServiceConnection { code, message ->
                            try {
                                val json = JSONObject()
                                json.put("code", code)
                                json.put("message", message)
                                handler.post { finishWithSuccess(result, json.toString(), "_connectConcurrent") }
                            } catch (e: Throwable) {
                                finishWithError(result)
                                e.printStackTrace()
                            }
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                "query" -> {

                    try {
                        // The reply carries no purchases and is sent right after the request
                        // starts.
                        billingManager?.queryPurchases()
                        finishWithSuccess(result, "", "_queryConcurrent")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                "buy" -> {

                    try {
                        // Purchases launch only when getPayType() returns 1, but the call always
                        // gets an empty success reply. The arguments must be a map with "sku" and
                        // "uid" strings, otherwise the cast throws and the catch below prints it.
                        if(com.melnotia.meyo.MainPlugin.getPayType() == 1){
                            val args = call.arguments as Map<String, String>
                            val sku = args["sku"]
                            val account = args["uid"]

                            Log.d("Billing", "Billing --> buy $sku")
                            billingManager?.launchBillingFlow(sku, account)
                            writePayLog("sku:$sku,uid:$account")
                        }
                        finishWithSuccess(result, "", "_buyConcurrent")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                "list" -> {

                    try {
                        // For pay type 1 the arguments must be a list of product id strings,
                        // queried as "inapp" products; other pay types get an empty-string reply.
                        if(com.melnotia.meyo.MainPlugin.getPayType() == 1){
                            val list = call.arguments as ArrayList<String>
                            Log.d("Billing", "Billing --> $list")


                            // If billingManager is null, the safe call yields null and the elvis
                            // after the lambda replies with an empty string instead of waiting for
                            // a callback.
                            billingManager?.querySkuDetailsAsync(
                                "inapp",
                                list) { billingResult, skuDetailsList ->

                                val jsonArray = mutableListOf<Map<String, Any?>>()

                                skuDetailsList.forEach {

                                    // Every product gets these four fields; price fields are added
                                    // only for "inapp" products that have one-time offer details.
                                    var json = mutableMapOf<String, Any?>(
                                        "sku" to it.productId,
                                        "name" to it.name,
                                        "description" to it.description,
                                        "productType" to it.productType,
                                    )
                                    if (it.productType == "inapp") {
                                        val offer = it.oneTimePurchaseOfferDetails
                                        if (offer != null) {
                                            json["priceCurrencyCode"] = offer.priceCurrencyCode
                                            json["price"] = offer.formattedPrice
                                            // Micros are sent as strings, so a priceAmountMicros
                                            // of 990000 becomes "990000"; the original-price
                                            // fields copy the current price and micros.
                                            json["priceAmountMicros"] = offer.priceAmountMicros.toString()
                                            json["originalPrice"] = offer.formattedPrice
                                            json["originalPriceAmountMicros"] = offer.priceAmountMicros.toString()
                                        }
                                    }
                                    jsonArray.add(json)
                                }

                                // The billing response code travels with the list, so Dart can
                                // tell an empty result from a failed query by the code.
                                var params = mapOf<String, Any?>(
                                    "code" to billingResult.responseCode,
                                    "list" to jsonArray
                                )

                                try {
                                    // The callback's reply is posted to the main thread.
                                    handler.post { finishWithSuccess(result, params, "_listConcurrent") }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                            } ?: finishWithSuccess(result, "", "_listConcurrent")
                        } else {
                            finishWithSuccess(result, "", "_listConcurrent")
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                "consume" -> {

                    try {
                        if(com.melnotia.meyo.MainPlugin.getPayType() == 1){
                            // The argument must be the purchase token as a String; any other type
                            // makes the cast throw into the catch below.
                            val purchaseToken = call.arguments as String
                            billingManager?.consumeAsync(purchaseToken)
                        }
                        finishWithSuccess(result, "", "_consumeConcurrent")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                "destroy" -> {

                    try {
                        // Releases the manager and nulls it, so later query, buy, list and consume
                        // calls do nothing until connect creates a new one.
                        billingManager?.destroy()
                        billingManager = null
                        // With an empty key, a failed reply is reported as a message that starts
                        // with a bare comma.
                        finishWithSuccess(result, "", "")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                "decrypt" -> {
                    var content = call.arguments as String
                    result.success(content)
                }
            "aesEncrypt" ->{
                var content = call.arguments as String
                try {
                    result.success(content)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }



                else -> {
                    result.notImplemented()
                }
            }
        }
    }

    companion object{
        var methodChannel: MethodChannel? = null
    }



    private class PendingOperation(val method: String,val result: MethodChannel.Result,val data: Any?)

}
