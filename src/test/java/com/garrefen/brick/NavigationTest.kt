/*
 * Runs the connector through each screens container: it stacks two screens, two children and an
 * overlay, then unwinds them with back. It also checks that animated containers show both screens
 * mid-transition and ignore taps until the transition ends, and that send reaches only the screen
 * with the matching key. Screens from screen() append their text to destroyed in onDestroy, which
 * records the close order.
 */
package com.garrefen.brick

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.garrefen.brick.navigationContainers.AnimatedScreensContainer
import com.garrefen.brick.navigationContainers.ScreensContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Keeps the channel passed to onCreate, so the content can collect what send emits.
 */
class Chat(val messages: SharedFlow<DataContainer>) : DataContainer()

@OptIn(ExperimentalAnimationApi::class)
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

  private val destroyed = mutableListOf<String>()

  private fun screen(name: String) = Screen(
    key = name,
    onCreate = { _, _ -> Greeting(name) },
    onDestroy = { destroyed += (it as Greeting).text },
  ) { BasicText(it.text) }

  @Test
  fun everyContainerShowsChildrenThenOverlayAndBackClosesThemInTurn() {
    listOf<@Composable (ContainerConnector) -> Unit>(
      { AndroidScreensContainer(it) },
      { AndroidAnimatedScreensContainer(it) },
      { ScreensContainer(it) },
      { AnimatedScreensContainer(it) },
    ).forEach { container ->
      destroyed.clear()
      val connector = ContainerConnector()
      listOf("first", "second").forEach { connector.show(screen(it)) }
      listOf("child 1", "child 2").forEach { connector.addChild(screen(it)) }
      connector.showOverlay(screen("overlay"))
      val activity = ComposedActivity { container(connector) }
      // Of the stack only the top screen "second" shows, then the children in order, then the
      // overlay last.
      assertEquals(listOf("second", "child 1", "child 2", "overlay"), activity.texts())

      // Four presses close overlay, child 2, child 1, then second. "first" remains as the only
      // screen, and no back callback stays enabled.
      repeat(4) { activity.back() }
      assertEquals(listOf("overlay", "child 2", "child 1", "second"), destroyed)
      assertEquals(listOf("first"), activity.texts())
      assertFalse(activity.activity.onBackPressedDispatcher.hasEnabledCallbacks())
    }
  }

  @Test
  fun animatedContainerShowsBothScreensDuringTransitionThenTheNewOne() {
    val connector = ContainerConnector().apply { show(screen("first")) }
    val activity = ComposedActivity { AndroidAnimatedScreensContainer(connector) }
    connector.show(screen("second"))
    // 100 ms is too short for the transition to end, so both screens are composed; the set ignores
    // their order.
    activity.frames(100)
    assertEquals(setOf("first", "second"), activity.texts().toSet())
    activity.frames()
    assertEquals(listOf("second"), activity.texts())
  }

  @Test
  fun animatedContainersSwallowTapsDuringTransition() {
    listOf<@Composable (ContainerConnector) -> Unit>(
      { AnimatedScreensContainer(it) },
      { AndroidAnimatedComponentsContainer(it) },
    ).forEach { container ->
      var taps = 0
      val connector = ContainerConnector().apply { show(screen("first")) }
      val activity = ComposedActivity { container(connector) }
      connector.show(Screen(key = "button", dependency = Greeting("tap")) {
        BasicText(it.text, Modifier.clickable { taps++ })
      })
      activity.frames(100)
      // The first tap lands mid-transition and must be swallowed. The frames that tap() runs let
      // the transition end, so the second tap counts.
      activity.tap("tap")
      assertEquals(0, taps)
      activity.tap("tap")
      assertEquals(1, taps)
    }
  }

  @Test
  fun dataSentByKeyArrivesOnThatScreensChannel() {
    val connector = ContainerConnector()
    connector.show(Screen(key = "chat", onCreate = { channel, _ -> Chat(channel) }) { chat ->
      val message by chat.messages.collectAsState(Greeting("none"))
      BasicText((message as Greeting).text)
    })
    val activity = ComposedActivity { ScreensContainer(connector) }
    // Unconfined starts the coroutine in the calling thread without waiting for a dispatch.
    CoroutineScope(Dispatchers.Unconfined).launch {
      connector.send("chat", Greeting("hi"))
      // No shown screen has key "other", so this data reaches no channel and the text stays "hi".
      connector.send("other", Greeting("lost"))
    }
    activity.frames()
    assertEquals(listOf("hi"), activity.texts())
  }
}
