/*
 * Carries calls both ways over one method channel named MainPluginChannel, between a Flutter
 * engine and the hosting activity. onAttachedToEngine creates the channel and stores it in a
 * companion field. The static helpers in the companion then use that field to call Dart methods
 * for voice-room state, float data, mic, volume and hang-up, and they do nothing before that
 * attach. Calls from Dart arrive in onMethodCall, which dispatches on the method name to
 * overlay-permission checks, runtime permission requests, secure-window flags, float window
 * updates and the pay type. The pay type lives in the companion, so Dart's setPayType and the
 * native getPayType read and write one shared value.
 */
package com.melnotia.meyo

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.melnotia.meyo.floatWindow.FloatWindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Holds the window whose FLAG_SECURE is toggled and the activity that hosts runtime permission
 * dialogs. The ActivityAware callbacks only log, so these constructor arguments are the only
 * source of both.
 */
class MainPlugin(
    private val window: Window,
    private val activity: MainActivity
) : FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware {

    companion object {
        const val TAG: String = "MainPlugin"

        const val PAY_TYPE_GOOGLE: Int = 1
        const val PAY_TYPE_JUHUA: Int = 2

        /**
         * Set in onAttachedToEngine and not cleared in this class. While it is null, every
         * companion call that uses it does nothing, and a result passed to such a call is never
         * completed.
         */
        private var mainChannel: MethodChannel? = null
        /**
         * Starts as PAY_TYPE_GOOGLE and is written by both the Dart setPayType call and the
         * companion setter. Neither checks that the value is one of the two constants.
         */
        private var payType: Int = PAY_TYPE_GOOGLE
        /**
         * Forwards Dart's reply, whether success, error or not-implemented, straight to the given
         * result.
         */
        fun isInVoiceRoom(result: MethodChannel.Result) {
            mainChannel?.invokeMethod("isInVoiceRoom", null, result)
        }

        fun getFloatData(result: MethodChannel.Result) {
            mainChannel?.invokeMethod("getFloatData", null, result)
        }

        /**
         * No result is passed, so any reply from Dart is dropped. The map carries the single key
         * isMicEnable.
         */
        fun setMicEnable(isMicEnable: Boolean) {
            val params: MutableMap<String, Any> = LinkedHashMap()
            params["isMicEnable"] = isMicEnable
            mainChannel?.invokeMethod("setMicEnable", params)
        }

        /**
         * Same shape as setMicEnable, with the key isVolumeEnable.
         */
        fun setVolumeEnable(isVolumeEnable: Boolean) {
            val params: MutableMap<String, Any> = LinkedHashMap()
            params["isVolumeEnable"] = isVolumeEnable
            mainChannel?.invokeMethod("setVolumeEnable", params)
        }

        /**
         * The channel method name is hangupCall, spelled differently from this function, and the
         * Dart side must use that exact string.
         */
        fun hangUpCall() {
            mainChannel?.invokeMethod("hangupCall", null)
        }


        fun getPayType(): Int {
            return payType
        }

        fun setPayType(payType: Int) {
            MainPlugin.payType = payType
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onAttachedToEngine")
        // Kept in the companion so the static helpers can reach Dart. An engine that attaches
        // later replaces the channel stored by an earlier one.
        mainChannel = MethodChannel(binding.binaryMessenger, "MainPluginChannel")
        mainChannel?.setMethodCallHandler(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d(TAG, "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {
        Log.d(TAG, "onDetachedFromActivity")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.d(TAG, "onReattachedToActivityForConfigChanges")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.d(TAG, "onDetachedFromActivityForConfigChanges")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onDetachedFromEngine")
        // Builds a fresh MethodChannel on the same messenger and name to clear the handler, and
        // leaves mainChannel itself set.
        MethodChannel(binding.binaryMessenger, "MainPluginChannel").setMethodCallHandler(null)
    }

    /**
     * Every handled branch replies exactly once. An unknown method falls into the empty else, and
     * its result is never completed.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "haveFloatPermission" -> {
                result.success(checkFloatPermission(MeyoApplication.getInstance()))
            }

            "gotoFloatSetting" -> {
                try {
                    // Reads ACTION_MANAGE_OVERLAY_PERMISSION by reflection. If the field is
                    // missing, the lookup throws and is caught, and Dart still gets success(null).
                    val field = Settings::class.java.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION")
                    val intent = Intent(field[null].toString())
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The package URI points the settings screen at this app.
                    // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from
                    // MeyoApplication.getInstance() rather than from the activity.
                    intent.setData(Uri.parse("package:" + MeyoApplication.getInstance()?.packageName))
                    MeyoApplication.getInstance()
                        ?.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                result.success(null)
            }

            "removeFloat" -> {
                FloatWindowManager.getInstance().hide()
                result.success(null)
            }

            "requestBlueTooth" -> {
                // Bluetooth scan, connect and advertise are runtime permissions only from API 31
                // (S), so nothing is asked below that. Dart gets an empty string at once, before
                // the user answers, so the reply carries no grant state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(
                                   android.Manifest.permission.BLUETOOTH_SCAN,
                                    android.Manifest.permission.BLUETOOTH_CONNECT,
                                   android.Manifest.permission.BLUETOOTH_ADVERTISE
                            ),
                            10007
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                result.success("")
            }

            "requestPostNotifications" -> {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). As with
                // Bluetooth, the reply is sent before the user decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                            10008
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                result.success("")
            }

            "getAppStartTime" -> {
                // Read-once: the stored start time is returned and then reset with
                // setStartTime(0). A missing application instance yields 0 through the ?: 0L.
                val startTime = MeyoApplication.getInstance()
                    ?.getStartTime() ?: 0L
                MeyoApplication.getInstance()?.setStartTime(0)
                result.success(startTime)
            }

            "lockScreen" -> {
                // Passing FLAG_SECURE as both flags and mask changes only that bit. It blocks
                // screenshots and screen recording of this window until unLockScreen clears it.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
                result.success(null)
            }

            "unLockScreen" -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                result.success(null)
            }

            "isJuhua" -> {
                // isJuhua returns false for every context, so this branch always replies false.
                result.success(isJuhua(activity))
            }

            "setUnReadNum" -> {
                // A missing key and an explicit null are both ignored, and Dart still gets
                // success(null).
                if (call.hasArgument("unReadNum")) {
                    val unReadNum = call.argument<Int?>("unReadNum")
                    if (unReadNum != null) {
                        FloatWindowManager.getInstance().setUnReadNum(unReadNum)
                    }
                }
                result.success(null)
            }

            "setMicEnable" -> {
                // Follows the setUnReadNum pattern. This path updates the float window and does
                // not call back to Dart through the companion setMicEnable.
                if (call.hasArgument("isMicEnable")) {
                    val micEnable = call.argument<Boolean?>("isMicEnable")
                    if (micEnable != null) {
                        FloatWindowManager.getInstance().setMicEnable(micEnable)
                    }
                }
                result.success(null)
            }

            "setVolumeEnable" -> {
                if (call.hasArgument("isVolumeEnable")) {
                    val volumeEnable = call.argument<Boolean?>("isVolumeEnable")
                    if (volumeEnable != null) {
                        FloatWindowManager.getInstance().setVolumeEnable(volumeEnable)
                    }
                }
                result.success(null)
            }

            "setPayType" -> {
                // Replies true whenever the key is present, even if its value is null and payType
                // stays unchanged. It replies false only when the key is absent.
                if (call.hasArgument("payType")) {
                    val payType = call.argument<Int?>("payType")
                    if (payType != null) {
                        MainPlugin.payType = payType
                    }
                    result.success(true)
                } else {
                    result.success(false)
                }
            }

            else -> {}
        }
    }

    /**
     * Reads Build.BRAND again on each access.
     */
    val brand: String
        get() = Build.BRAND

    /**
     * Returns the MEYO_CHANNEL string from the manifest metadata, or null when there is no
     * metadata bundle or no such key. It returns google only when context is null.
     * getApplicationInfo throws NameNotFoundException for an unknown package, and the annotation
     * declares this for Java callers.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getLocal(context: Context?): String? {
        if (context != null) {
            val packageManager = context.packageManager
            val applicationInfo =
                packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo?.metaData
            val channel = if (bundle != null) {
                bundle.getString("MEYO_CHANNEL")
            } else null
            Log.d("MyCommonPlugin", "MEYO_CHANNEL：$channel")
            return channel
        } else {
            return "google"
        }
    }

    /**
     * Ignores its argument and returns false.
     */
    fun isJuhua(context: Context?): Boolean {
        return false
    }

    /**
     * 检测是否拥有悬浮窗口权限
     *
     * @return Boolean
     */
    private fun checkFloatPermission(context: Context?): Boolean {
        // Without a context there is nothing to query, so the permission counts as denied.
        if (context == null) {
            return false
        }
        // API < 23：通过反射调用 AppOpsManager.checkOp，判断 OP_SYSTEM_ALERT_WINDOW 是否为 MODE_ALLOWED
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23, the AppOps API is reached entirely by reflection: the APP_OPS_SERVICE
            // name, getSystemService, MODE_ALLOWED and checkOp(int, int, String).
            try {
                val contextClass: Class<*> = Context::class.java
                val serviceField = contextClass.getDeclaredField("APP_OPS_SERVICE")
                serviceField.isAccessible = true
                // This is a static field, so the receiver argument is ignored. A non-String value
                // ends the check with false.
                val op = serviceField[contextClass]
                val opStr = if (op is String) op else null
                opStr ?: return false
                val getSystemServiceMethod = contextClass.getMethod("getSystemService", String::class.java)
                val appOps = getSystemServiceMethod.invoke(context, opStr)

                // 获取 AppOpsManager.MODE_ALLOWED
                val ops: Class<*> = Class.forName("android.app.AppOpsManager")
                val mode = ops.getDeclaredField("MODE_ALLOWED")
                mode.isAccessible = true

                // 获取 AppOpsManager.checkOp() 方法
                val checkOp = ops.getMethod(
                    "checkOp",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                )
                // Binder.getCallingUid returns this process's own uid when no binder call is in
                // progress. Any reflection failure, including a null return that hits !!, lands in
                // the catch and yields false.
                val checkOpRet = checkOp.invoke(appOps, 24, Binder.getCallingUid(), context.packageName)!! as Int
                // The check passes only when the mode returned by checkOp equals MODE_ALLOWED. Any
                // other mode gives false.
                return mode.getInt(ops) == checkOpRet
            } catch (ignore: Exception) {
            }
            // 检测不出认为拒绝
            return false
        } else {
            // API levels 23 to 25 rely on Settings.canDrawOverlays alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // API 23 ~ 25 使用 Settings.canDrawOverlays
                return Settings.canDrawOverlays(context)
            }

            // 26及以上：通过 AppOpsManager 检查悬浮窗权限
            var isValid = false

            // From API 26, the OPSTR_SYSTEM_ALERT_WINDOW op is checked with this process's uid.
            // checkOpNoThrow reports a mode instead of throwing, and only MODE_ALLOWED counts, so
            // MODE_DEFAULT is treated as denied.
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
            if (appOpsManager == null) {
                return false
            }
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.packageName
            )
            // 检测权限开关
            isValid = mode == AppOpsManager.MODE_ALLOWED
            if (!isValid) {
                return isValid
            }
            return isValid
        }
    }


}
