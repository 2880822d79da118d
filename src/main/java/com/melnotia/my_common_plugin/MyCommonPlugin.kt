/*
 * Connects the Flutter method channel "my_common_plugin" to Android services. onMethodCall maps
 * each method name to one of several jobs: device and locale queries, image checks and
 * compression, sounds and vibration, permission checks, map and store intents, analytics events,
 * and a step-counting service. Most replies go back through the call's Result. onAttachedToEngine
 * must run first, because it stores the application context, creates the handler that worker
 * threads post replies through, and builds the SoundPool that all sound calls share. Calls that
 * need an activity use the one stored by onAttachedToActivity, which also starts and binds the
 * step service that the later step calls talk to.
 */
package com.melnotia.my_common_plugin

import android.Manifest
import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Context.AUDIO_SERVICE
import android.content.Context.VIBRATOR_SERVICE
import android.content.Context.WINDOW_SERVICE
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.LocaleList
import android.os.PowerManager
import android.os.RemoteException
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.imageformat.DefaultImageFormats
import com.facebook.imageformat.ImageFormatChecker
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melnotia.my_common_plugin.share.Share2
import com.melnotia.my_common_plugin.stepcounter.lib.ISportStepInterface
import com.melnotia.my_common_plugin.stepcounter.lib.TodayStepManager
import com.melnotia.my_common_plugin.stepcounter.lib.TodayStepService
import com.melnotia.my_common_plugin.utils.Analytics
import com.melnotia.my_common_plugin.utils.ImageUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmStatic
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * A single instance is both the channel handler and a ComponentCallbacks2, so memory trim levels
 * from the app reach Dart over the same channel.
 */
class MyCommonPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, ComponentCallbacks2 {
    private var channel: MethodChannel? = null
    private var mmToken : String? = null
    private var activity: Activity ?= null
    private var language: String? = null
    /**
     * initLaunchMessage replies with this map only when it holds both a "type" and a "value" key;
     * otherwise Dart receives null.
     */
    val initMap = mutableMapOf<String, Any>()

    /**
     * Created in onAttachedToEngine and bound to the looper of the thread that attaches the
     * plugin. getWatermarkImage posts its replies through it, so Result is called back on that
     * thread and not on the worker thread.
     */
    var handler: Handler? = null
    private var isPing = false
    /**
     * Holds the application context, not an activity. Starting an activity from a non-activity
     * context needs FLAG_ACTIVITY_NEW_TASK, which is why sendSms and jumpToGoogleMap set that
     * flag.
     */
    internal var context: Context? = null


    companion object {
        /**
         * Action of the local broadcast that withDrawImage sends. Among the KEY_ constants below,
         * KEY_MESSAGE_KEY names the message-key extra of that broadcast, and KEY_AUDIO_MODE names
         * the argument that picks the setAudioMode branch.
         */
        const val ACTION_PRIVATE_IMAGE = "com.melnotia.oyem.burnimage"
        const val KEY_BLUR_URL = "blurUrl"
        const val KEY_PRIVATE_URL = "privateUrl"
        const val KEY_BLUR_FILE_PATH = "blurFilePath"
        const val KEY_MESSAGE_KEY = "messageKey"
        const val KEY_VIEW_SECONDS = "viewSeconds"
        const val KEY_IMAGE_IS_BURNED_TIPS = "image_is_burned_tips"
        const val KEY_BURN_AFTER_TIPS = "burn_after_tips"
        const val KEY_PRESS_TIPS = "press_tips"
        const val KEY_BURN_TIPS = "burn_tips"
        const val KEY_IS_BURNED = "isBurned"
        const val KEY_LANGUAGE = "language"
        const val KEY_IMAGE_ID = "imageId"
        const val KEY_MM_TOKEN = "mmToken"
        const val KEY_AUDIO_MODE = "mode"

        /**
         * Entry point for the registrar-style embedding. It creates a fresh instance and sets it
         * as the handler, but does not call onAttachedToEngine on it, so that instance's context,
         * handler, channel and soundPool stay null.
         */
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            Log.d("MyCommonPlugin", "registerWith")
            val channel = MethodChannel(registrar.messenger(), "my_common_plugin")
            channel.setMethodCallHandler(MyCommonPlugin())
        }

        /**
        id 声音 对应 规则
        1 call
        2 hangup
         */
        const val SOUND_CALL = 1
        /**
         * SOUND_CALL and SOUND_HANGUP are the keys playSound and stopSound use for the two
         * ringtones loaded in loadSound. The dice keys pair with the names Dart passes to
         * playSystemSound and stopSoundWithName.
         */
        const val SOUND_HANGUP = 2
        const val SOUND_DIC_IMPACT = 3
        const val SOUND_DIC_IMPACT_NAME = "dice_impact"
        const val SOUND_DIC_START = 4
        const val SOUND_DIC_START_NAME = "dice_start"
    }

    /**
     * Order matters here: context must be set before the component callbacks are registered and
     * before loadSound, because SoundPool.load reads context.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("MyCommonPlugin", "onAttachedToEngine")
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "my_common_plugin")
        channel?.setMethodCallHandler(this)
        context = flutterPluginBinding.getApplicationContext()
        context?.registerComponentCallbacks(this)
        handler = Handler()
        this.loadSound()
    }

    /**
     * Shared by every sound call; built in loadSound and released in onDetachedFromEngine.
     */
    private var soundPool: SoundPool? = null

    /**
     * Filled only by the load-complete listener, which stores each finished sample id as both key
     * and value. playSound treats a key as playable only once a sample with that same id has
     * loaded, and unloadAllSystemSound removes entries by sample id.
     */
    private var soundMap = mutableMapOf<Int, Int>()
    /**
     * Maps a playSystemSound name to the sample id it played, so that stopSoundWithName and
     * clearSystemSound can find that sound again.
     */
    private var sysSoundMap = mutableMapOf<String, Int>()
    /**
     * Fetched lazily by the vibrate branches; stopSound cancels through it whenever it has been
     * fetched.
     */
    private var vibrator: Vibrator? = null

    /**
     * Maps a sound key to the stream id returned by SoundPool.play. A looping key present here
     * counts as already playing, and stopSound removes the key.
     */
    private var playMap = mutableMapOf<Int, Int>()
    /**
     * Maps a sound key to its loop flag for plays requested before the sample finished loading.
     * The load listener plays such an entry and then removes it.
     */
    private val prePlayList: MutableMap<Int, Boolean> = LinkedHashMap()

    /**
     * Returns -1 when no activity is attached or the lookup throws. getIdentifier itself returns 0
     * for an unknown raw resource name, so callers can see two different values for a miss.
     */
    fun getResIdByName(name: String) : Int {
        val acty = activity ?: return -1;
        try {
            return acty.resources.getIdentifier(name, "raw", acty.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Sends a type/value pair to Dart as the fromLaunchJumpAction call. Before onAttachedToEngine
     * the channel is null and the pair is dropped.
     */
    fun fromLaunchJumpAction(type: String, value: String) {
        val resultMap = LinkedHashMap<String, String>()
        resultMap["type"] = type
        resultMap["value"] = value
        channel?.invokeMethod("fromLaunchJumpAction", resultMap)
    }

    /**
     * Dispatches on the method name. Branches that start asynchronous work (compressPic, the
     * permission requests, getWatermarkImage) reply later from their callbacks rather than here.
     * Unlisted names fall through to notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("MyCommonPlugin", "onMethodCall")
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "getLocalChannel" -> {
                // 从 meta-data 读取打包渠道
                try {
                    if (context == null) {
                        return
                    }
                    // Reads the MEYO_CHANNEL entry from the app's manifest meta-data.
                    // GET_META_DATA is required, or metaData comes back null. A missing entry
                    // replies null, while a thrown lookup error replies "official".
                    val channelInfo : ApplicationInfo? = context?.packageManager?.getApplicationInfo(
                        context?.packageName ?: "" , PackageManager.GET_META_DATA)
                    val channel = channelInfo?.metaData?.getString("MEYO_CHANNEL")
                    Log.d("MyCommonPlugin", "MEYO_CHANNEL：$channel")
                    result.success(channel)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.success("official")
                }
            }
            "compressPic" -> {
                try {
                    val path = call.argument<String>("path")
                    // Threshold passed to Luban's ignoreBy; 100 is used when Dart omits it.
                    val ignoreSize = call.argument<Int>("ignoreSize") ?: 100
                    // A null path makes File throw here, and the outer catch turns that into an
                    // error reply.
                    val originFile = File(path)
                    // Compressed output is written to the source file's own directory. The result
                    // arrives through the listener, and the listener is where the reply is made.
                    Luban.with(activity)
                        .load(path)
                        .ignoreBy(ignoreSize)
                        .setTargetDir(originFile.parent)
                        .filter { path: String? ->
                            !(TextUtils.isEmpty(path) || path!!.lowercase(Locale.getDefault()).endsWith(".gif"))
                        }.setCompressListener(object : OnCompressListener {
                            override fun onStart() {}
                            // The filter rejects empty paths and any path ending in ".gif"
                            // regardless of case, so Luban excludes those files from compression.
                            // onSuccess replies with the path of the file Luban hands back.
                            override fun onSuccess(file: File) {
                                try {
                                    result.success(file.path)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    result.error("", e.message ?: "", null)
                                }
                            }

                            override fun onError(e: Throwable) {
                                try {
                                    Log.d("Luban.compressPic", e.message ?: "")
                                    result.error("", e.message ?: "", null)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    result.error("", e.message ?: "", null)
                                }
                            }
                        }).launch()
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error("", e.message ?: "", null)
                }
            }
            "openApp" -> {
                // Starts this app's own launcher activity from the application context.
                // getLaunchIntentForPackage returns null when the package has no launcher entry,
                // and then nothing is started.
                try {
                    val packageManager = context?.packageManager
                    val packageName = context?.packageName ?: ""
                    if (packageManager != null) {
                        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                        if (launchIntent != null) {
                            context?.startActivity(launchIntent)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "isGifWithPath" -> {
                // The arguments here are a bare string, not a map; any other type makes this cast
                // throw ClassCastException.
                val path = call.arguments as String
                result.success(isGifWithPath(path))
            }
            "contentTypeWithPath" -> {
                val path = call.arguments as String
                result.success(contentTypeWithPath(path))
            }
            "playCallRingTone" -> {
                // The ringtone loops until stopCallRingTone; a second play while it is looping is
                // ignored by playSound.
                this.playSound(SOUND_CALL, true)
            }
            "stopCallRingTone" -> {
                this.stopSound(SOUND_CALL)
            }
            "playHangupRingTone" -> {
                // Plays once; playSound first stops any earlier hang-up stream before starting a
                // new one.
                this.playSound(SOUND_HANGUP, false)
            }
            "vibrateOnce" -> {
                if (vibrator == null) {
                    vibrator = context?.getSystemService(VIBRATOR_SERVICE) as Vibrator?
                }
                val duration = call.argument<Int>("duration") ?: 500
                // 缩短结束震动提示音
                val pattern: LongArray = longArrayOf(0, duration.toLong())
                vibrator?.vibrate(pattern, -1)
            }
            "vibrate" -> {
                if (vibrator == null) {
                    vibrator = context?.getSystemService(VIBRATOR_SERVICE) as Vibrator?
                }
                // Alternates 500 ms off and 500 ms on. Repeat index 0 restarts from the first
                // element, so the pattern runs until vibrator.cancel, which stopSound calls.
                val pattern: LongArray = longArrayOf(500, 500, 500, 500)
                vibrator?.vibrate(pattern, 0)
            }
            "toMarket" -> {
                // Both names are optional. toMarket chooses an explicit component, a package-only
                // target or any handler, depending on which names are non-empty. The attached
                // activity serves as the context.
                val marketPkgName = call.argument<String>("marketPackageName")
                val marketCls = call.argument<String>("marketClassName")
                toMarket(activity, marketPkgName, marketCls);
            }
            "isH265HWDecoderSupport" -> {
                // Replies true as soon as a decoder whose name contains "hevc" is found that
                // isSWCodec does not class as software.
                result.success(isH265HWDecoderSupport())
            }
            "systemShare" -> {
                val argsMap = call.arguments as HashMap<*, *>
                val link = argsMap["link"] as String
                val msg = argsMap["message"] as String
                // Joins link and message with one space, link first: link "a" and message "b" give
                // "a b". Without an attached activity the next line returns before sharing.
                val shareMsg = link + " " + msg
                val aty = activity ?: return
                Share2.Builder(aty)
                    .setContentType("text/plain")
                    .setTextContent(shareMsg)
                    .setTitle("")
                    .build()
                    .shareBySystem();
            }
            "sendSms" -> {
                // ACTION_SENDTO with an smsto: URI targets messaging apps, and the sms_body extra
                // prefills the text. The number is inserted as given, so 123 becomes "smsto:123".
                val smsToIntent: Intent = Intent(Intent.ACTION_SENDTO)
                val argsMap = call.arguments as HashMap<*, *>
                val number = argsMap["number"]
                val smsBody = argsMap["body"] as String?
                smsToIntent.setData(Uri.parse("smsto:$number"))
                smsToIntent.putExtra("sms_body", smsBody)
                smsToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                //FLAG_ACTIVITY_NEW_TASK 是新建和启动任务组的标准做法
                context?.startActivity(smsToIntent)
                result.success("")
            }
            "openLockScreen" -> {
                // Acquires a screen-bright wake lock, held until cancelLockScreen or engine detach
                // releases it.
                this.switchScreenOn(true)
            }
            "cancelLockScreen" -> {
                this.switchScreenOn(false)
            }
            "getTimeZone" -> {
                try {
                    // Replies with the default zone's ID, for example "Asia/Shanghai".
                    result.success(TimeZone.getDefault().id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            "getSystemLanguage" -> {
                try {
                    val locale: Locale
                    // From Android N onward, the first entry of the default locale list is used
                    // instead of the process default locale.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale = LocaleList.getDefault().get(0)
                    } else {
                        locale = Locale.getDefault()
                    }

                    val script: String = locale.getScript()
                    val country = locale.country
                    var language = locale.language

                    Log.d("MyCommonPlugin", "script:$script,country:$country,language:$language")

                    // Appends the script when the locale has one, otherwise the country.
                    // zh-Hant-TW has script "Hant", which "zh" does not contain, so it gives
                    // "zh-Hant". en-US has an empty script; contains("") is true, but the isEmpty
                    // test still enters the block and gives "en-US".
                    if (!language.contains(script) || TextUtils.isEmpty(script)) {
                        if (TextUtils.isEmpty(script)) {
                            language = "$language-$country"
                        } else {
                            language = "$language-$script"
                        }
                    }

                    result.success(language)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "getSystemRegion" -> {
                try {
                    val locale: Locale
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale = LocaleList.getDefault().get(0)
                    } else {
                        locale = Locale.getDefault()
                    }
                    // Replies with the country code of the same locale, such as "US", or an empty
                    // string when the locale has none.
                    result.success(locale.country)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "initLaunchMessage" -> {
                if (this.initMap.containsKey("type") && this.initMap.containsKey("value")) {
                    result.success(this.initMap)
                } else {
                    result.success(null)
                }

            }
            "stopSoundWithName" -> {
                // Only names already played through playSystemSound are in sysSoundMap; unknown
                // names are ignored.
                val name = call.argument<String>("name")
                val soundId : Int?  = sysSoundMap.get(name ?: "")
                if (null != soundId) {
                    this.stopSound(soundId)
                }
            }
            "playSystemSound" -> {
                val name = call.argument<String>("name")
                val loop = call.argument<Boolean>("loop")
                val type = call.argument<String>("type")

                // Asking for either dice sound queues loads for both. loadRawSound skips a key
                // that is already in soundMap, so repeated calls do not reload a loaded sample.
                if (name == SOUND_DIC_IMPACT_NAME || name == SOUND_DIC_START_NAME) {
                    this.loadRawSound(SOUND_DIC_IMPACT, R.raw.dice_impact)
                    this.loadRawSound(SOUND_DIC_START, R.raw.dice_start)
                }

                var sid : Int? = null
                var soundResId : Int? = null
                if (name == SOUND_DIC_IMPACT_NAME) {
                    sid = SOUND_DIC_IMPACT
                    soundResId = R.raw.dice_impact
                } else if (name == SOUND_DIC_START_NAME) {
                    sid = SOUND_DIC_START
                    soundResId = R.raw.dice_start
                }
                if (null != sid && null != soundResId) {
                    // loadRawSound is called again for the chosen sound. It returns the stored id
                    // when soundMap holds the key; otherwise it starts another load and returns
                    // that new sample id, which playSound then parks in prePlayList until the load
                    // finishes.
                    val soundId = this.loadRawSound(sid, soundResId)

                    this.playSound(soundId, loop ?: false)
                    // Stores the sample id under its name, so a later stopSoundWithName stops this
                    // stream and clearSystemSound can unload the sample.
                    sysSoundMap.put(name ?: "", soundId)
                }
            }
            "clearSystemSound" -> {
                this.unloadAllSystemSound()
            }
            "startAndroidStepService" -> {
                // startStepService needs an attached activity and the BODY_SENSORS permission, and
                // returns without starting anything when either is missing. Dart gets null right
                // away in every case.
                this.startStepService(activity)
                result.success(null)
            }
            "getTodayStepCounter" -> {
                // getTodayStepCounter always replies itself, with 0 until the service binder has
                // connected.
                this.getTodayStepCounter(result)
            }
            "updateNotify" -> {
                // This does nothing until the step service is bound.
                this.updateNotify()
                result.success(null)
            }
            "logStandardEvent" -> {
                val name = call.argument<String>("name")
                if (null != name) {
                    // An event is logged only when a name is given, but Dart receives an empty
                    // string either way.
                    Analytics.get().logStandardEvent(context, name)
                }
                result.success("")
            }
            "goGoogleMap" -> {
                val map = call.arguments as HashMap<*, *>
                // The arguments must be a map holding Double lat and lng. jumpToGoogleMap switches
                // to the web map if the Maps app cannot be opened.
                val lat = map["lat"] as Double
                val lng = map["lng"] as Double
                this.jumpToGoogleMap(lat, lng)
                result.success(null)
            }
            "getCrashInfo" -> {
                // Replies with saveTrace from the CrashHandler instance.
                result.success(CrashHandler.getInstance().saveTrace)
            }
            "getAudioDuration" -> {
                val path = call.argument<String>("path")
                if (path != null) {
                    // The duration is a Double in seconds. getAudioDuration returns 0.0 instead of
                    // throwing for an empty, missing, unreadable or unparsable file.
                    result.success(getAudioDuration(path))
                } else {
                    result.error("", "path is null", null)
                }
            }
            "branchioLogPurcharse" -> {
                val priceNull = call.argument<Int>("price")
                var price : Double? = priceNull?.toDouble()
                val sku = call.argument<String>("sku")
                val name = call.argument<String>("name")
                if (null != price) {
                    // Dart sends the price as an integer in hundredths, so 499 becomes 4.99 before
                    // logging. Without a price nothing is logged, but Dart still receives "".
                    price = price / 100.0
                    Analytics.get().logPurchaseEvent(context, name, price)
                }
                result.success("")
            }
            "isLowDevice" -> {
                try {
                    // Replies with Themis.isLowDevice for the attached activity; exceptions are
                    // only logged.
                    result.success(Themis.isLowDevice(activity))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            "getFPS" -> {
                val windowService = context?.getSystemService(WINDOW_SERVICE) as WindowManager
                val display = windowService.defaultDisplay
                // Replies with the default display's refresh rate as text, for example "60.0".
                result.success(display?.refreshRate.toString())
            }
            "hasSportGrandPermissions" -> {
                this.hasSportGrandPermissions(result);
            }
            "hasMediaDeniedPermissions" -> {
                // The argument is a bare Int: 0 means images, and any other value means video.
                this.hasMediaDeniedPermissions(result, call.arguments as Int)
            }
            "requestSportGrandPermissions" -> {
                this.requestSportGrandPermissions(result)
            }
            "requestMediaAccessPermissions" -> {
                // Requests image, video and partial-selection media permissions together.
                // onGranted passes the granted subset and the Dart-supplied type on to
                // hasMediaAccessPermissionsRequestGranted; onDenied replies false.
                XXPermissions.with(activity!!)
                    .permission(listOf(
                        Permission.READ_MEDIA_IMAGES,
                        Permission.READ_MEDIA_VIDEO,
                        Permission.READ_MEDIA_VISUAL_USER_SELECTED))
                    .unchecked()
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            if (!allGranted) {
                                Log.d("MyCommonPlugin","获取部分权限成功，但部分权限未正常授予")
                            }
                            else {
                                Log.d("MyCommonPlugin","获取媒体访问权限成功")
                            }
                            hasMediaAccessPermissionsRequestGranted(result, permissions, call.arguments as Int)
                        }

                        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                            if (doNotAskAgain) {
                                Log.d("MyCommonPlugin","被永久拒绝授权，请手动授予媒体访问权限")
                            } else {
                                Log.d("MyCommonPlugin","获取媒体访问权限失败")
                            }
                            try {
                                result.success(false);
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
            }
            "updateStep" -> {
                // Expects a map whose "step" value is an Int. It is forwarded to the bound
                // service's updateTodayStepFormServer and ignored until the service is bound.
                val map = call.arguments as HashMap<*, *>
                val step = map["step"] as Int
                this.updateStep(step)
                result.success(null)
            }
            //************************************************ branchio
            "branchioLogLogin" -> {
                // Logs a completed-registration event with a fixed method label, then replies with
                // an empty string.
                Analytics.get().logCompleteRegistrationEvent(context, "Facebook")
                result.success("")
            }
            "branchioLogNextDayRetention" -> {
                Analytics.get().logRetentionEvent(context)
                result.success("")
            }
            "withDrawImage" -> {
                // The broadcast is sent synchronously through LocalBroadcastManager, so receivers
                // registered in this process for ACTION_PRIVATE_IMAGE run before this branch
                // returns. Arguments that are not a map are ignored.
                if (call.arguments is HashMap<*, *>) {
                    val argsMap = call.arguments as HashMap<*, *>
                    val messageKey = argsMap[KEY_MESSAGE_KEY] as String?
                    val intent = Intent(ACTION_PRIVATE_IMAGE)
                    intent.putExtra(KEY_MESSAGE_KEY, messageKey)
                    context?.let {
                        LocalBroadcastManager.getInstance(it).sendBroadcastSync(intent)
                    }
                }
            }
            "getAndroidId" -> {
                try {
                    // Without an attached activity the reply is an empty string; otherwise
                    // ANDROID_ID is read through the activity's content resolver.
                    val aty = activity ?: run {
                        result.success("")
                        return
                    }
                    val androidId = Settings.Secure.getString(aty.contentResolver, Settings.Secure.ANDROID_ID);
                    result.success(androidId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "getWatermarkImage" -> {
                val map = call.arguments as HashMap<*, *>
                val path = map["img"] as String
                // Expects "img" as a file path and "mmid" as an Int. getWatermarkImage replies
                // later with PNG bytes, or with null.
                val meyoId = map["mmid"] as Int
                getWatermarkImage(path, meyoId, result)
            }
            "setAudioMode" -> {
                if (context !== null) {
                    try {
                        val argsMap = call.arguments as HashMap<*, *>
                        val mode = argsMap[KEY_AUDIO_MODE] as Int
                        val audioManager: AudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // Mode 0 enters communication mode and copies the voice-call volume index
                        // onto the music stream. Mode 1 copies the music index onto the voice-call
                        // stream. Other values change nothing, and flag 0 means no volume UI is
                        // shown.
                        when (mode) {
                            0 -> {
                                // 当前通话音量
                                val volume: Int = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                                // 设置媒体音量
                                audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    volume,
                                    0
                                )
                            }
                            1 -> {
                                // 当前媒体音量
                                val volume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                                // 设置通话声音
                                audioManager.setStreamVolume(
                                    AudioManager.STREAM_VOICE_CALL,
                                    volume,
                                    0
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /// 用户授予媒体访问权限回调
    fun hasMediaAccessPermissionsRequestGranted(result: Result, permissions: List<String>, type: Int) {
        // Checks three cases in order: on Android 13 and later, the full permission for the
        // requested type; then, on Android 14 and later, the partial user-selected grant; then the
        // legacy storage permission. The first match replies true, otherwise the reply is false.
        // Each reply sits in a try/catch because Flutter throws when one call is answered twice.
        val targetPermission = when (type) {
            0 -> Manifest.permission.READ_MEDIA_IMAGES
            else -> Manifest.permission.READ_MEDIA_VIDEO
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissions.contains(targetPermission)) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && permissions.contains(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else {
            try {
                result.success(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /// 检查媒体访问权限是否被拒绝
    fun hasMediaDeniedPermissions(result: Result, type: Int) {
        // With no activity this reports "denied" (true) without checking anything.
        if (activity == null) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        val targetPermission = when (type) {
            0 -> Permission.READ_MEDIA_IMAGES
            else -> Permission.READ_MEDIA_VIDEO
        }

        // On Android 14 and later only the partial-selection permission is checked, whatever the
        // type. On 13 the type's own permission is checked, and on older versions
        // READ_EXTERNAL_STORAGE. The reply is true when at least one listed permission is denied.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> listOf(Permission.READ_MEDIA_VISUAL_USER_SELECTED)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(targetPermission)
            else -> listOf(Permission.READ_EXTERNAL_STORAGE)
        }

        try {
            val deniedPermissions = XXPermissions.getDenied(activity!!, permissions)
            result.success(deniedPermissions.isNotEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hasSportGrandPermissions(result: Result) {
        // With no activity this reports "granted" (true) without checking anything.
        if (activity == null) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // Both branches build the same two-permission list; the reply is true only when neither
        // permission is denied.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                listOf(Permission.BODY_SENSORS,
                    Permission.ACTIVITY_RECOGNITION)

            }
            else -> listOf(
                Permission.BODY_SENSORS,
                Permission.ACTIVITY_RECOGNITION)
        }
        try {
            val deniedPermissions = XXPermissions.getDenied(activity!!, permissions)
            result.success(deniedPermissions.isEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestSportGrandPermissions(result: Result) {
        // Asks for background body sensors in addition to body sensors and activity recognition. A
        // denial replies false through onDenied.
        XXPermissions.with(activity!!)
            .permission(listOf(
                Permission.BODY_SENSORS_BACKGROUND,
                Permission.BODY_SENSORS,
                Permission.ACTIVITY_RECOGNITION))
            .unchecked()
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        Log.d("MyCommonPlugin","获取部分权限成功，但部分权限未正常授予")
                    }
                    else {
                        Log.d("MyCommonPlugin","获取运动权限成功")
                    }
                    hasSportAccessPermissionsRequestGranted(result, permissions)
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        Log.d("MyCommonPlugin","被永久拒绝授权，请手动授予运动权限")
                    } else {
                        Log.d("MyCommonPlugin","获取运动权限失败")
                    }
                    try {
                        result.success(false);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /// 用户授予传感器访问权限回调
    fun hasSportAccessPermissionsRequestGranted(result: Result, permissions: List<String>) {
        // The first branch needs all three permissions on Android 13 and later. The second accepts
        // body sensors plus activity recognition on any version, so on 13 and later the background
        // grant is not needed for a true reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissions.containsAll(listOf(
                Permission.BODY_SENSORS_BACKGROUND,
                Permission.BODY_SENSORS,
                Permission.ACTIVITY_RECOGNITION)
            )) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        else if (permissions.containsAll(listOf(
                Permission.BODY_SENSORS,
                Permission.ACTIVITY_RECOGNITION)
            )) {
            try {
                result.success(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun isGifWithPath(path: String) : Boolean {
        try
        {
            // Fresco's ImageFormatChecker detects the format from the file's leading bytes; the
            // stream is closed before the comparison.
            val inputStream = FileInputStream(File(path))
            val imageFormat = ImageFormatChecker.getImageFormat_WrapIOException(inputStream)
            inputStream.close()
            // Animated WebP counts as true here, the same as GIF. Static WebP, every other format
            // and any read failure give false.
            if (DefaultImageFormats.WEBP_ANIMATED == imageFormat || DefaultImageFormats.GIF == imageFormat)
            {
                return true
            }
            return false
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return false
        }
    }

    fun contentTypeWithPath(path: String) : String? {
        //利用Options拿到不含内存的图片信息
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        var type = options.outMimeType
        if (!TextUtils.isEmpty(type)) {
            // Cuts the six-character "image/" prefix, so "image/png" becomes "png". A file that
            // cannot be decoded leaves outMimeType null, and null is returned.
            type = type.substring(6, type.length)
        }
        return type
    }

    /**
     * @param context
     * @param marketPackageName 应用市场包名，可选参数
     * @param marketClassName   应用详情页Activity全路径名，可选参数
     */
    fun toMarket(context: Context?, marketPackageName: String?, marketClassName: String?) {
        if (context == null) {
            return
        }
        try {
            // The market: URI names this app's own package, so the store opens on this app's
            // listing.
            val uri: Uri? = Uri.parse("market://details?id=" + context.packageName)
            var isPkgEmpty: Boolean = marketPackageName == null || marketPackageName.isEmpty()
            var isClsEmpty: Boolean = marketClassName == null || marketClassName.isEmpty()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // With both names set, the intent targets that exact activity. With only a package, it
            // is limited to that store app. NEW_TASK is added only on the else path.
            if (isPkgEmpty == false && isClsEmpty == false) {
                intent.setClassName(marketPackageName ?: "", marketClassName ?: "")
            } else {
                if (isPkgEmpty == false) {
                    intent.setPackage(marketPackageName)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            if (context == null) {
                return
            }
            // If no activity handles the market: link, startActivity throws, and the web store
            // page for the same package is opened instead.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                )
            )
        }
    }

    /**
     * 硬解是否支持
     */
    fun isH265HWDecoderSupport(): Boolean {
        // REGULAR_CODECS lists only codecs usable for regular decoding and encoding, not every
        // codec on the device.
        val mcl = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        for (info in mcl.codecInfos) {
            if (info.isEncoder) {
                continue
            }
            // The match is on the lowercase substring "hevc" in the codec name, after encoders
            // have been skipped.
            if (info.name.contains("hevc") && !isSWCodec(info.name)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否为软解码器
     */
    fun isSWCodec(codecName: String): Boolean {
        // Names starting with "OMX.google." are the platform's software codecs, and any name not
        // starting with "OMX." also counts as software. So "OMX.google.hevc.decoder" and
        // "c2.android.hevc.decoder" are software, while "OMX.vendor.hevc.decoder" counts as
        // hardware.
        if (codecName.startsWith("OMX.google.")) {
            return true
        }
        return !codecName.startsWith("OMX.")
    }

    fun jumpToGoogleMap(lat: Double, lng: Double) {
        if (context == null) {
            return
        }
        try {
            // With lat 1.5 and lng 2.5 this gives "geo:1.5,2.5?q=1.5,2.5", which marks that exact
            // point.
            val gmmIntentUri: Uri = Uri.parse("geo:${lat},${lng}?q=${lat},${lng}")
            val i = Intent("android.intent.action.VIEW", gmmIntentUri)
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Limiting the intent to the Maps package makes startActivity throw when that app is
            // absent, which switches to the browser URL below.
            i.setPackage("com.google.android.apps.maps")
            context?.startActivity(i)
        } catch (e: Exception) {
            // "6z" sets the zoom level in the web map URL.
            val httpStr = "https://www.google.com/maps/@${lat},${lng},6z"
            val gmmIntentUri : Uri = Uri.parse(httpStr)
            val i = Intent("android.intent.action.VIEW", gmmIntentUri)
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(i)
        }
    }

    // 计步服务
    var iSportStepInterface: ISportStepInterface? = null
    /**
     * Kept so that onDetachedFromActivity can unbind the same connection. iSportStepInterface is
     * set only after this connection reports a connection.
     */
    private var stepConnection: ServiceConnection? = null

    fun updateNotify() {
        if (iSportStepInterface != null) {
            iSportStepInterface?.updateNotify()
        }
    }

    fun updateStep(step: Int?) {
        if (null != iSportStepInterface && null != step) {
            iSportStepInterface?.updateTodayStepFormServer(step)
        }
    }

    private var preferences: SharedPreferences? = null
    /**
     * Reads "flutter.healthy_time" from the file the Flutter shared_preferences plugin uses, where
     * keys carry the "flutter." prefix; 0 means no time has been stored. Without an activity it
     * returns 0 and leaves preferences unset.
     */
    fun getHealthyDate(): Long {
        activity ?: return 0L
        preferences = activity?.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        return preferences
            ?.getLong("flutter.healthy_time", 0L) ?: 0L
    }

    // 用户长期(7天)未进入页面，取消服务
    fun startStepService(activity: Activity?) {
        val date = getHealthyDate()
        // 超过7天取消服务
        if (date > 0 && System.currentTimeMillis() - date > 60 * 60 * 24 * 7 * 1000L) {
            Log.d("MyCommonPlugin","健康:$date")
            return
        }
        // On the first run the current time is stamped, which starts the seven-day window.
        // preferences is still null when getHealthyDate found no activity, and then no stamp is
        // written.
        if (date <= 0) {
            preferences?.edit()
                ?.putLong("flutter.healthy_time", System.currentTimeMillis())?.apply()
        }

        if (activity == null) {
            return
        }
        // The service is started and bound only once per attached activity; detaching from the
        // activity unbinds it.
        if (iSportStepInterface != null) {
            return
        }

        // Nothing is started or bound unless BODY_SENSORS has been granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BODY_SENSORS)
            != PackageManager.PERMISSION_GRANTED) {
            return
        }
        TodayStepManager.startTodayStepService(activity.application)
        val intent = Intent(activity, TodayStepService::class.java)
        // On API 26 and later a service started while the app may be in the background must be
        // started with startForegroundService.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
        // Binds with BIND_AUTO_CREATE. onServiceConnected arrives later, so right after this call
        // iSportStepInterface is still null.
        activity.bindService(intent, object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                iSportStepInterface = ISportStepInterface.Stub.asInterface(service)
            }
        }.also { stepConnection = it }, Context.BIND_AUTO_CREATE)
    }

    fun getTodayStepCounter(result: Result) {
        // Starts or reuses the service first, and replies 0 before the binder has connected. The
        // finally block sends one reply even when the remote call throws RemoteException.
        var stepCount: Int? = 0
        try {
            this.startStepService(activity)
            stepCount = iSportStepInterface?.currentTimeSportStep ?: 0
        } catch (e: RemoteException) {
            e.printStackTrace()
        } finally {
            result.success(stepCount)
        }
    }

    private fun loadSound() {
        val builder = SoundPool.Builder()
        // 传入音频数量
        builder.setMaxStreams(5)
        val atb = AudioAttributes.Builder()
        atb.setLegacyStreamType(AudioManager.STREAM_MUSIC)
        // 设置音频流的合适的属性
        builder.setAudioAttributes(atb.build())

        // Up to 5 streams can play at once, and the legacy STREAM_MUSIC type makes the pool follow
        // the media volume.
        soundPool = builder.build()

        // Runs as each load finishes. It records the sample id and, if a play for that id was
        // requested before the load finished, starts it with the saved loop flag and clears the
        // request.
        soundPool?.setOnLoadCompleteListener { soundPool: SoundPool?, sampleId: Int, status: Int ->
            soundMap[sampleId] = sampleId
            Log.e("MyCommonPlugin", "sampleId:$sampleId")

            if (prePlayList.containsKey(sampleId)) {
                this.playSound(sampleId, prePlayList[sampleId] ?: false)
                prePlayList.remove(sampleId)
            }
        }
        // Loaded at attach time so the first ringtone play need not wait. Because soundMap is
        // keyed by sample id, playSound finds these ringtones only if their sample ids equal
        // SOUND_CALL and SOUND_HANGUP.
        this.loadRawSound(SOUND_CALL, R.raw.ringtone_call)
        this.loadRawSound(SOUND_HANGUP, R.raw.ringtone_hangup)
    }

    /**
     * Returns the stored id when the key is already loaded. Otherwise it starts a new load and
     * returns that sample id, or -1 when there is no pool.
     */
    private fun loadRawSound(soundKey: Int, rawResKey: Int) : Int {
        if (!soundMap.containsKey(soundKey)) {
            // 最后一个参数优先级
            return soundPool?.load(context, rawResKey, 1) ?: -1
        }

        return soundMap[soundKey] ?: -1
    }

    private fun playSound(soundKey: Int, loop: Boolean) {
        val soundId: Int? = soundMap[soundKey]

        // A key that is absent from soundMap, or mapped to 0, counts as not yet loaded. The
        // request is parked with its loop flag, the first flag is kept if the sound is requested
        // again, and the load listener plays it later.
        if (soundId == null || soundId == 0) {
            if (!prePlayList.contains(soundKey)) {
                // 下次播放
                prePlayList[soundKey] = loop
            }
            return
        }


        if (loop) {
            if (playMap.containsKey(soundKey)) {
                // 已经在播放
                return
            }
        }
        else {
            // 播放一次的声音可能存在重复调用的可能性，在播放前确保声音停止
            this.stopSound(soundKey)
        }

        val audioManager = context?.getSystemService(AUDIO_SERVICE) as AudioManager?
        val audioCurrentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0.0f
        val audioMaxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 100.0f
        // The sound plays at the media stream's relative volume plus 0.1, and the boost is skipped
        // only when the volume is already at maximum. 7 of 15 gives 0.467 + 0.1 = 0.567; 15 of 15
        // stays 1.0; 0 gives 0.1. Without an AudioManager the result is 0/100 + 0.1 = 0.1.
        var leftVolume = audioCurrentVolume / audioMaxVolume
        if (leftVolume < 1.0f) {
            leftVolume += 0.1f
        }
        var rightVolume = leftVolume
        //可调节播放优先级，数值越大，优先级越高
        val priority = 1
        //播放次数loop，0不循环，-1一直循环直到执行stop()方法
        var loopValue: Int = if (loop) -1 else 0
        //播放速率，1.0 为原速
        var rate: Float = 1.0f

        // SoundPool.play returns 0 on failure, and stopSound treats 0 as nothing to stop.
        val streamId : Int = soundPool?.play(soundId, leftVolume, rightVolume, priority, loopValue, rate) ?: 0

        // Replaces any earlier stream id stored for this key.
        playMap[soundKey] = streamId
    }

    private fun stopSound(soundKey: Int) {
        // 先停掉正在播放的
        var streamId : Int = playMap[soundKey] ?: 0
        if (streamId > 0) {
            soundPool?.stop(streamId)
        }
        // Removing the pending entry keeps a sound that is still loading from starting once its
        // load completes.
        prePlayList.remove(soundKey)
        playMap.remove(soundKey)
        // Also cancels any vibration, including the repeating pattern from the vibrate branch,
        // whichever sound key is stopped.
        vibrator?.cancel();
    }

    private fun unloadAllSystemSound() {
        // Unloads each system sound that was played and removes its sample id from soundMap, so a
        // later playSystemSound loads it again.
        for ((soundKey, soundId) in sysSoundMap) {
            soundPool?.unload(soundId)
            soundMap.remove(soundId)
        }
        sysSoundMap.clear()
    }

    private var mWakeLock: PowerManager.WakeLock? = null

    private fun switchScreenOn(isOn: Boolean) {
        //获取电源管理器对象
        if (isOn) {
            if (mWakeLock == null) {
                val pm = context?.getSystemService(Context.POWER_SERVICE) as PowerManager?
                mWakeLock = pm?.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                    this.javaClass.name
                )
                // The lock is created once and is not reference-counted, so one release undoes any
                // number of acquires. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full
                // brightness, and ON_AFTER_RELEASE resets the user-activity timer when the lock is
                // released.
                mWakeLock?.setReferenceCounted(false)
            }
            // acquire has no timeout, so the lock is held until cancelLockScreen or
            // onDetachedFromEngine releases it.
            if (mWakeLock != null && !mWakeLock!!.isHeld) {
                mWakeLock?.acquire()
            }
        } else {
            if (mWakeLock != null && mWakeLock!!.isHeld) {
                mWakeLock!!.release()
                // After release the lock is dropped, and the next openLockScreen builds a new one.
                mWakeLock = null
            }
        }
    }

    private fun getWatermarkImage(path: String, meyoid: Int, result: Result) {
        try {
            val imgFile = File(path)
            // 文件不存在
            if (!imgFile.exists() || null == context) {
                // A missing file or a null context replies null through handler, so this reply
                // arrives on the same thread as replies from the worker path.
                handler?.post(object : Runnable {
                    override fun run() {
                        try {
                            result.success(null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                return
            }

            // Decoding and compositing run on a new thread. Each path through it ends by posting a
            // reply through handler.
            object : Thread() {
                override fun run() {
                    try {
                        val bitmap = BitmapFactory.decodeFile(path)
                        val watermarkBitmap = BitmapFactory.decodeResource(context?.resources, R.mipmap.img_watermark)
                        val createBg = BitmapFactory.decodeResource(context?.resources, R.mipmap.meyo_id_bg)

                        // ImageUtil receives the decoded image, the watermark bitmap, the ID
                        // background bitmap and meyoid as a string. A null return from it, or an
                        // exception during decoding, leads to a null reply.
                        val finalBitmap = ImageUtil.createMeyoWaterMask(context, bitmap, watermarkBitmap, createBg, meyoid.toString())
                        if (null != finalBitmap) {
                            // Encodes to PNG bytes; needRecycle is false, so finalBitmap is not
                            // recycled here.
                            val resultByte = bmpToByteArray(finalBitmap, false)
                            handler?.post(object : Runnable {
                                override fun run() {
                                    try {
                                        result.success(resultByte)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                            return
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    handler?.post(object : Runnable {
                        override fun run() {
                            try {
                                result.success(null)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
            handler?.post(object : Runnable {
                override fun run() {
                    try {
                        result.success(null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            return
        }
    }

    /**
     * 在指定文件夹保存图片
     */
    fun saveImage(path: String?, bitmap: Bitmap) {
        try {
            val appDir = File(path)
            appDir.mkdirs()
            // The file is named after the current time in milliseconds with a ".jpg" suffix,
            // inside the folder that mkdirs creates when it is missing. Write errors are only
            // logged.
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val file = File(appDir, fileName)
            file.createNewFile()
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.flush()
            fos.close()
            Log.e("MyCommonPlugin", file.path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is optional because the caller may still need the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        val result = output.toByteArray();
        try {
            output.close();
        } catch (e: Exception) {
            e.printStackTrace();
        }

        return result;
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Undoes the attach steps: removes the method handler, unregisters the memory callbacks,
        // releases the sound pool and drops any held screen wake lock.
        channel?.setMethodCallHandler(null)
        context?.unregisterComponentCallbacks(this);
        soundPool?.release()
        this.switchScreenOn(false)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Binding the step service needs an activity, so it is attempted on each attach;
        // startStepService returns early when the service is already bound.
        activity = binding.getActivity()
        this.startStepService(activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        this.onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Reattachment reuses the attach path, binding the step service to the new activity.
        this.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        // The step service is unbound from the leaving activity; the next attach binds it again.
        stepConnection?.let { activity?.unbindService(it) }
        stepConnection = null
        // Clearing the binder lets the next attach pass the already-bound check and bind again.
        iSportStepInterface = null
    }

    override fun onTrimMemory(level: Int) {
        // Forwards the trim level to Dart as an Int in the onTrimMemory call.
        channel?.invokeMethod("onTrimMemory", level)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

    }

    override fun onLowMemory() {

    }

    fun getAudioDuration(path: String): Double {
        return try {
            // Handle empty path
            if (TextUtils.isEmpty(path)) {
                Log.w("MyCommonPlugin", "Audio path is empty")
                return 0.0
            }

            // Check if file exists first
            val file = File(path)
            if (!file.exists()) {
                Log.w("MyCommonPlugin", "Audio file does not exist: $path")
                return 0.0
            }
            
            // Check if file is readable
            if (!file.canRead()) {
                Log.w("MyCommonPlugin", "Audio file cannot be read: $path")
                return 0.0
            }
            
            // Check if file is not empty
            if (file.length() == 0L) {
                Log.w("MyCommonPlugin", "Audio file is empty: $path")
                return 0.0
            }

            // Determine file extension for logging
            val fileExtension = file.extension.lowercase(Locale.ROOT)
            Log.d("MyCommonPlugin", "Processing audio file: $path, extension: $fileExtension, size: ${file.length()}bytes")

            // Always use MediaExtractor
            val extractor = MediaExtractor()
            try {
                // setDataSource throws for unsupported or corrupt files, and the outer catch then
                // returns 0.0.
                extractor.setDataSource(path)
                
                // Get the number of tracks
                val trackCount = extractor.trackCount
                
                // Find the first audio track
                for (i in 0 until trackCount) {
                    // Tracks are scanned in order, and the first audio track that carries a
                    // duration wins; audio tracks without KEY_DURATION are skipped.
                    val format = extractor.getTrackFormat(i)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    
                    // Check if it's an audio track
                    if (mime?.startsWith("audio/") == true) {
                        // Get duration in microseconds
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            val durationUs = format.getLong(MediaFormat.KEY_DURATION)
                            // With a duration of 3,500,000 the result is 3.5 seconds.
                            val seconds = durationUs / 1000000.0
                            Log.d("MyCommonPlugin", "MediaExtractor found audio track: mime=$mime, duration=${durationUs}us = ${seconds}s")
                            // Returning here still runs the finally block, so the extractor is
                            // released on every path once it has been created.
                            return seconds
                        }
                    }
                }
                
                Log.w("MyCommonPlugin", "MediaExtractor: No audio track found or no duration info for: $path")
                0.0
            } finally {
                try {
                    // A failure while releasing is only logged, so it cannot replace the duration
                    // already being returned.
                    extractor.release()
                } catch (e: Exception) {
                    Log.w("MyCommonPlugin", "Error releasing MediaExtractor: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e("MyCommonPlugin", "Error getting audio duration with MediaExtractor for path: $path", e)
            // Return 0 as default duration
            0.0
        }
    }
}
