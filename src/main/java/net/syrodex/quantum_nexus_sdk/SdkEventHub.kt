/*
 * Forwards SDK callback maps to the current Flutter event sink, posting each delivery to the main
 * thread.
 */
package net.syrodex.quantum_nexus_sdk

import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.EventChannel

/** 将 SDK 回调转发给 Flutter 的 EventChannel 主线程投递。 */
object SdkEventHub {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var sink: EventChannel.EventSink? = null

    fun setSink(eventSink: EventChannel.EventSink?) {
        sink = eventSink
    }

    fun emit(payload: Map<String, Any?>) {
        // Read once, so a posted delivery keeps the sink current at emit time.
        val s = sink ?: return
        mainHandler.post { deliverToSink(s, payload) }
    }

    private fun deliverToSink(s: EventChannel.EventSink, map: Map<String, Any?>) {
        try {
            s.success(map)
        } catch (_: Exception) {
        }
    }
}
