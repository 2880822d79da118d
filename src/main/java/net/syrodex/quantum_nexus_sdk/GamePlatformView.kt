/*
 * Hosts a game inside a Flutter platform view. On construction it asks for the current activity
 * and, if one is usable, has SyroDexSDK open the game into a full-size FrameLayout. Each
 * callback from the game is forwarded to SdkEventHub as a map keyed by "type". Flutter shows the
 * container through getView, and dispose asks the SDK to close the game.
 */
package net.syrodex.quantum_nexus_sdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import io.flutter.plugin.platform.PlatformView

import net.syrodex.sdk.SyroDexApi
import net.syrodex.sdk.SyroDexSDK

internal class GamePlatformView(
  context: Context,
  activityProvider: () -> Activity?,
  activeGame: Boolean,
  gameId: Int,
  model: String
) : PlatformView {

  private val container = FrameLayout(context).apply {
    layoutParams = FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    )
  }

  init {
    val activity = activityProvider.invoke()
    // With no activity, or one that is finishing, nothing is opened and the view stays an empty
    // container.
    if (activity != null && !activity.isFinishing) {
      SyroDexSDK.openGame(
        activeGame,
        activity,
        gameId,
        model,
        object : SyroDexApi {
          override fun closeGame() {
            SdkEventHub.emit(mapOf("type" to "closeGame"))
          }

          override fun gameEvent(event: String, param: String) {
            SdkEventHub.emit(
              mapOf(
                "type" to "gameEvent",
                "event" to event,
                "param" to param
              )
            )
          }

          override fun loadGameProgress(progress: Float) {
            // Progress is widened to Double, matching the Double values that sound sends.
            SdkEventHub.emit(
              mapOf(
                "type" to "loadGameProgress",
                "progress" to progress.toDouble()
              )
            )
          }

          override fun onLoadComplete() {
            SdkEventHub.emit(mapOf("type" to "onLoadComplete"))
          }

          override fun pay() {
            SdkEventHub.emit(mapOf("type" to "pay"))
          }

          override fun sound(music: Double, sound: Double) {
            SdkEventHub.emit(
              mapOf(
                "type" to "sound",
                "music" to music,
                "sound" to sound
              )
            )
          }
        },
        container
      )
    }
  }

  override fun getView(): View = container

  /**
   * Runs even when init opened nothing, because closeGame is called without any check.
   */
  override fun dispose() {
    SyroDexSDK.closeGame()
  }
}
