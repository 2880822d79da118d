/*
 * Builds a GamePlatformView for each Flutter view request from creation params decoded by the
 * standard codec. It falls back to defaults when args is not a map, or a key is missing or has the
 * wrong type.
 */
package net.syrodex.quantum_nexus_sdk

import android.app.Activity
import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class GameViewFactory(
  private val activityProvider: () -> Activity?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

  override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
    val params = (args as? Map<*, *>) ?: emptyMap<Any?, Any?>()

    val activeGame = (params["activeGame"] as? Boolean) ?: false
    // Accepting any Number covers both Int and Long values from the codec, so 7L becomes 7.
    val gameId = (params["gameId"] as? Number)?.toInt() ?: 0
    val model = (params["model"] as? String) ?: "full"

    return GamePlatformView(
      context = context,
      activityProvider = activityProvider,
      activeGame = activeGame,
      gameId = gameId,
      model = model
    )
  }
}
