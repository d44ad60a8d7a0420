/*
 * Hosts composable content in a Robolectric ComponentActivity and drives it frame by frame. The
 * choreographer is paused, so nothing advances until frames() moves the main looper in 16 ms
 * steps. back() and tap() each end by running frames, so their effects have settled. texts() and
 * tap() read the Compose semantics tree, found by searching the view hierarchy.
 */
package com.garrefen.brick

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** A ComponentActivity under Robolectric that shows [content] as an app's setContent does. */
class ComposedActivity(content: @Composable () -> Unit) {

  val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

  init {
    // Frames only as the clock is moved on, so that a transition can be seen half way.
    ShadowChoreographer.setPaused(true)
    activity.setContent(content = content)
    frames()
  }

  /** Runs frames for [millis], long enough by default for a 300 ms transition to end. */
  fun frames(millis: Long = 500) {
    // Integer division drops the remainder: 500 gives 31 steps, or 496 ms, and anything under 16
    // runs no frame.
    repeat((millis / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
  }

  private val root: ViewRootForTest get() = find(activity.window.decorView)!!

  /**
   * Searches depth first from the decor view; the first ViewRootForTest found is used.
   */
  private fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

  /**
   * true asks for the merged tree, so text merged into a parent node is read there.
   */
  private fun nodes() = root.semanticsOwner.getAllSemanticsNodes(true)

  private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

  /** The texts shown, in the order they are composed. */
  fun texts(): List<String> = nodes().flatMap { it.texts() }

  fun back() {
    activity.onBackPressedDispatcher.onBackPressed()
    frames()
  }

  /** Taps the middle of the text [text] with a real touch, then lets what the tap started settle. */
  fun tap(text: String) {
    // first throws when no node shows the text. The touch goes to the centre of that node's bounds
    // in root coordinates.
    val center = nodes().first { text in it.texts() }.boundsInRoot.center
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
      val time = SystemClock.uptimeMillis()
      (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time, action, center.x, center.y, 0))
    }
    frames()
  }
}
