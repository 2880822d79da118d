/*
 * Exposes SyroDexSDK to Flutter through a method channel, an event channel and a view
 * factory. onMethodCall dispatches Dart calls by name, unpacks arguments with defaults for missing
 * values, passes them to the SDK and answers each call once, usually immediately with null or a
 * value. Results the SDK reports later through listeners (init, sound, caching, endpoint probing)
 * never use the method result; they become maps tagged with a "type" key and go through
 * SdkEventHub, so Dart must be listening on the event channel first. The attached Activity is
 * tracked through lifecycle callbacks and read by init and the view factory.
 */
package net.syrodex.quantum_nexus_sdk

import android.app.Activity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import net.syrodex.sdk.BootstrapProbeListener
import net.syrodex.sdk.QuantumGameInfo
import net.syrodex.sdk.SyroDexGameCacheListener
import net.syrodex.sdk.SyroDexSDK
import net.syrodex.sdk.SyroDexSDKListener
import net.syrodex.sdk.SyroDexWebViewBridgeListener
import net.syrodex.sdk.models.InitScope

import org.json.JSONObject

class SyroDexSdkPlugin :
    FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware,
    EventChannel.StreamHandler {

    /**
     * Assigned in onAttachedToEngine; onDetachedFromEngine relies on that having run, since
     * reading an unassigned lateinit property throws.
     */
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * Non-null only while an Activity is attached; it is cleared during configuration changes and
     * restored on reattach, so calls arriving in between see null.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "net.syrodex.sdk/methods")
        methodChannel.setMethodCallHandler(this)
        eventChannel = EventChannel(binding.binaryMessenger, "net.syrodex.sdk/events")
        eventChannel.setStreamHandler(this)
        // The factory gets a lambda rather than the Activity itself, so each view it creates reads
        // whatever Activity is attached at that moment, including one set after a configuration
        // change.
        binding.platformViewRegistry.registerViewFactory(
            "net.syrodex.sdk/game_view",
            GameViewFactory { activity }
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        // Dropping the sink makes later SDK callbacks return early in emit instead of posting to a
        // detached channel.
        SdkEventHub.setSink(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // Events emitted before Dart starts listening are not queued; emit discards them while the
        // sink is null.
        SdkEventHub.setSink(events)
    }

    override fun onCancel(arguments: Any?) {
        SdkEventHub.setSink(null)
    }

    /**
     * Each branch replies through result once. Any exception thrown while unpacking arguments or
     * inside an SDK call is caught below and reported as "sdk_error", so Dart gets an error
     * instead of a call that never completes.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "init" -> {
                    // With no Activity attached, init is refused with "no_activity"; the return
                    // leaves onMethodCall itself because run is inlined.
                    val act = activity ?: run {
                        result.error("no_activity", "Activity is null", null)
                        return
                    }
                    // A missing appId or appKey is sent as an empty string rather than rejected;
                    // the same default applies to the other string arguments below.
                    val appId = call.argument<String>("appId") ?: ""
                    val appKey = call.argument<String>("appKey") ?: ""
                    // Comparing with true accepts only a boolean true: a missing key, null, 1 or
                    // the string "true" all give false, and reading as Any avoids a cast on other
                    // types.
                    val isTest = call.argument<Any>("isTest") == true
                    SyroDexSDK.init(
                        act,
                        appId,
                        appKey,
                        isTest,
                        object : SyroDexSDKListener {
                            override fun onInitComplete() {
                                SdkEventHub.emit(mapOf("type" to "onInitComplete"))
                            }

                            override fun onInitFailed(code: Int, message: String) {
                                SdkEventHub.emit(
                                    mapOf(
                                        "type" to "onInitFailed",
                                        "code" to code,
                                        "message" to message
                                    )
                                )
                            }
                        }
                    )
                    // Success here only means init was started; whether it worked arrives later as
                    // an onInitComplete or onInitFailed event.
                    result.success(null)
                }

                "setInitScope" -> {
                    val scope = call.argument<String>("scope")
                    // A missing or unrecognised scope falls back to InitScope.ALL via
                    // parseInitScope.
                    SyroDexSDK.setInitScope(parseInitScope(scope))
                    result.success(null)
                }

                "setUserInfo" -> {
                    val uid = call.argument<String>("uid") ?: ""
                    val token = call.argument<String>("token") ?: ""
                    val roomId = call.argument<String>("roomId") ?: ""
                    val lang = call.argument<String>("lang") ?: ""
                    // Dart sends this value under "region"; the SDK receives it as the fifth
                    // argument.
                    val area = call.argument<String>("region") ?: ""
                    SyroDexSDK.setUserInfo(uid, token, roomId, lang, area)
                    result.success(null)
                }

                "getActiveGameList" -> {
                    // A null list from the SDK becomes an empty list for Dart.
                    result.success(mapGames(SyroDexSDK.getActiveGameList()))
                }

                "getGameList" -> {
                    result.success(mapGames(SyroDexSDK.getGameList()))
                }

                "getGameID" -> {
                    result.success(SyroDexSDK.getGameID())
                }

                "getGameName" -> {
                    result.success(SyroDexSDK.getGameName())
                }

                "help" -> {
                    SyroDexSDK.help()
                    result.success(null)
                }

                "setDebug" -> {
                    val debug = call.argument<Any>("debug") == true
                    SyroDexSDK.setDebug(debug)
                    result.success(null)
                }

                "getVersion" -> {
                    result.success(SyroDexSDK.getVersion())
                }

                "isUploadErrorLogEnabled" -> {
                    val activeGame = call.argument<Any>("activeGame") == true
                    result.success(SyroDexSDK.isUploadErrorLogEnabled(activeGame))
                }

                "setTransparentBackground" -> {
                    val enabled = call.argument<Any>("enabled") == true
                    SyroDexSDK.setTransparentBackground(enabled)
                    result.success(null)
                }

                "initSound" -> {
                    // Only an explicit false disables the sound bridge
                    val enable = call.argument<Any>("enable") != false
                    // With the sound bridge enabled, each SDK sound and music callback is
                    // forwarded as an event named after the callback, with volumes widened to
                    // Double.
                    if (enable) {
                        SyroDexSDK.initSound(object : SyroDexWebViewBridgeListener {
                            override fun onSoundPlay(url: String, count: Int, volume: Float, playId: String) {
                                SdkEventHub.emit(
                                    mapOf(
                                        "type" to "onSoundPlay",
                                        "url" to url,
                                        "count" to count,
                                        "volume" to volume.toDouble(),
                                        "playId" to playId
                                    )
                                )
                            }

                            override fun onSoundList(gameId: Int, paths: List<String>) {
                                SdkEventHub.emit(
                                    mapOf(
                                        "type" to "onSoundList",
                                        "gameId" to gameId,
                                        "urls" to paths
                                    )
                                )
                            }

                            override fun onSoundStop(playId: String) {
                                SdkEventHub.emit(
                                    mapOf(
                                        "type" to "onSoundStop",
                                        "playId" to playId
                                    )
                                )
                            }

                            override fun onMusicPlay(url: String, volume: Float) {
                                SdkEventHub.emit(
                                    mapOf(
                                        "type" to "onMusicPlay",
                                        "url" to url,
                                        "volume" to volume.toDouble()
                                    )
                                )
                            }

                            override fun onMusicStop() {
                                SdkEventHub.emit(mapOf("type" to "onMusicStop"))
                            }
                        })
                    } else {
                        // The SDK receives a null listener here, so this plugin emits no sound or
                        // music events.
                        SyroDexSDK.initSound(null)
                    }
                    result.success(null)
                }

                "joinMicrophone" -> {
                    SyroDexSDK.joinMicrophone()
                    result.success(null)
                }

                "leaveMicrophone" -> {
                    SyroDexSDK.leaveMicrophone()
                    result.success(null)
                }

                "notifyMusicPlayComplete" -> {
                    val url = call.argument<String>("url") ?: ""
                    SyroDexSDK.notifyMusicPlayComplete(url)
                    result.success(null)
                }

                "notifySoundEffectPlayComplete" -> {
                    val playId = call.argument<String>("playId") ?: ""
                    SyroDexSDK.notifySoundEffectPlayComplete(playId)
                    result.success(null)
                }

                "getSound" -> {
                    SyroDexSDK.getSound()
                    result.success(null)
                }

                "sound" -> {
                    // Reading as Number accepts both Dart ints and doubles, so 1 becomes 1.0f; a
                    // missing volume becomes 0f.
                    val volume = (call.argument<Number>("volume")?.toFloat()) ?: 0f
                    SyroDexSDK.sound(volume)
                    result.success(null)
                }

                "music" -> {
                    val volume = (call.argument<Number>("volume")?.toFloat()) ?: 0f
                    SyroDexSDK.music(volume)
                    result.success(null)
                }

                "setBootstrapEndpoints" -> {
                    val json = call.argument<String>("json")
                    // The json string is handed over unparsed, and is null when the key is absent.
                    SyroDexSDK.setBootstrapEndpoints(json)
                    result.success(null)
                }

                "isGameCached" -> {
                    val activeGame = call.argument<Any>("activeGame") == true
                    // A missing gameId becomes 0, and the game name is read from the "model" key;
                    // the same unpacking is repeated in the two cache branches below.
                    val gameId = (call.argument<Number>("gameId")?.toInt()) ?: 0
                    val gameName = call.argument<String>("model") ?: ""
                    result.success(SyroDexSDK.isGameCached(activeGame, gameId, gameName))
                }

                "reloadGame" -> {
                    SyroDexSDK.reloadGame()
                    result.success(null)
                }

                "cacheGame" -> {
                    val activeGame = call.argument<Any>("activeGame") == true
                    val gameId = (call.argument<Number>("gameId")?.toInt()) ?: 0
                    val gameName = call.argument<String>("model") ?: ""
                    // Each call builds a new cache listener, but its events carry no game id, so
                    // progress and results from overlapping cache jobs reach Dart under the same
                    // event types.
                    SyroDexSDK.cacheGame(activeGame, gameId, gameName, cacheListener())
                    result.success(null)
                }

                "cacheGameFromZip" -> {
                    val activeGame = call.argument<Any>("activeGame") == true
                    val gameId = (call.argument<Number>("gameId")?.toInt()) ?: 0
                    val zipPath = call.argument<String>("zipPath") ?: ""
                    val gameName = call.argument<String>("model") ?: ""
                    SyroDexSDK.cacheGameFromZip(activeGame, gameId, zipPath, gameName, cacheListener())
                    result.success(null)
                }

                "clearCache" -> {
                    SyroDexSDK.clearCache()
                    result.success(null)
                }

                "probeBootstrapEndpoints" -> {
                    // Success and failure both arrive as "onProbeResult"; Dart tells them apart by
                    // the presence of "error", since the failure case sends an empty json.
                    SyroDexSDK.probeBootstrapEndpoints(object : BootstrapProbeListener {
                        override fun onComplete(json: String) {
                            SdkEventHub.emit(
                                mapOf(
                                    "type" to "onProbeResult",
                                    "json" to json
                                )
                            )
                        }

                        override fun onError(message: String) {
                            SdkEventHub.emit(
                                mapOf(
                                    "type" to "onProbeResult",
                                    "json" to "",
                                    "error" to message
                                )
                            )
                        }
                    })
                    result.success(null)
                }

                "closeGame" -> {
                    SyroDexSDK.closeGame()
                    result.success(null)
                }

                "closeRoom" -> {
                    SyroDexSDK.closeRoom()
                    result.success(null)
                }

                "closeGameAsync" -> {
                    val param = call.argument<String>("param") ?: ""
                    SyroDexSDK.closeGameAsync(param)
                    result.success(null)
                }

                "updateCoin" -> {
                    SyroDexSDK.updateCoin()
                    result.success(null)
                }

                "sendText" -> {
                    val text = call.argument<String>("text") ?: ""
                    SyroDexSDK.sendText(text)
                    result.success(null)
                }

                "event" -> {
                    val event = call.argument<String>("event") ?: ""
                    // The param may be a Map, a JSON string or another value; toJsonObject
                    // converts it, and an unparseable string throws into the catch below.
                    val json = toJsonObject(call.argument<Any>("param"))
                    SyroDexSDK.event(event, json)
                    result.success(null)
                }

                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // The exception message can be null, in which case the error carries no message.
            result.error("sdk_error", e.message, null)
        }
    }

    /**
     * Matching is exact and case-sensitive: "live" gives LIVE, "active" gives ACTIVE, while
     * "LIVE", null or any other text gives ALL.
     */
    private fun parseInitScope(raw: String?): InitScope {
        return when (raw) {
            "live" -> InitScope.LIVE
            "active" -> InitScope.ACTIVE
            else -> InitScope.ALL
        }
    }

    /**
     * Each game becomes a map of gameId and name, with a null name replaced by an empty string so
     * Dart always receives a String.
     */
    private fun mapGames(list: List<QuantumGameInfo>?): List<Map<String, Any>> {
        if (list == null) return emptyList()
        return list.map { info ->
            mapOf(
                "gameId" to info.gameId,
                "name" to (info.name ?: "")
            )
        }
    }

    /**
     * Dart 可能传入 Map 或 JSON 字符串；SDK [SyroDexSDK.event] 仅接受 [JSONObject]。
     */
    private fun toJsonObject(param: Any?): JSONObject? {
        // Null and, below, an empty string both yield null, so the SDK receives no parameters
        // rather than an empty object.
        if (param == null) return null
        return when (param) {
            is Map<*, *> -> {
                val obj = JSONObject()
                for ((key, value) in param) {
                    // Null keys are skipped and other keys are stringified, so a key 1 becomes
                    // "1"; a null value makes org.json drop that key, and nested maps and lists
                    // become JSON objects and arrays.
                    if (key != null) {
                        obj.put(key.toString(), value?.let { JSONObject.wrap(it) })
                    }
                }
                obj
            }
            is String -> {
                if (param.isEmpty()) {
                    null
                } else {
                    // Text that is not a JSON object, such as the array "[1]", throws
                    // JSONException, which onMethodCall turns into "sdk_error".
                    JSONObject(param)
                }
            }
            else -> JSONObject().put("value", param)
        }
    }

    /**
     * Builds a fresh listener per cache request that maps success, failure and progress to
     * onCacheComplete, onCacheFailed and onCacheProgress events; progress is widened to Double.
     */
    private fun cacheListener(): SyroDexGameCacheListener {
        return object : SyroDexGameCacheListener {
            override fun onSuccess() {
                SdkEventHub.emit(mapOf("type" to "onCacheComplete"))
            }

            override fun onFailed(message: String) {
                SdkEventHub.emit(
                    mapOf(
                        "type" to "onCacheFailed",
                        "message" to message
                    )
                )
            }

            override fun onProgress(progress: Float) {
                SdkEventHub.emit(
                    mapOf(
                        "type" to "onCacheProgress",
                        "progress" to progress.toDouble()
                    )
                )
            }
        }
    }
}
