/*
 * Checks through AndroidAnimatedComponentsContainer that back on the only screen empties the
 * connector and fires onRouterEmpty a single time. It also checks that compositions reach the main
 * screen and the children but not the overlay.
 */
package com.garrefen.brick

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.compositionLocalOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The default "none" shows where no value was provided.
 */
private val LocalWord = compositionLocalOf { "none" }

@OptIn(ExperimentalAnimationApi::class)
@RunWith(RobolectricTestRunner::class)
class ComponentsContainerTest {

  /**
   * Every screen shows LocalWord, so the texts reveal which provider each one sits under.
   */
  private fun screen(key: String) = Screen(key = key, dependency = DataContainer()) { BasicText(LocalWord.current) }

  @Test
  fun backOnTheLastScreenEmptiesTheRouterAndRunsOnRouterEmptyOnce() {
    var emptied = 0
    val connector = ContainerConnector().apply { show(screen("only")) }
    val activity = ComposedActivity { AndroidAnimatedComponentsContainer(connector, onRouterEmpty = { emptied++ }) }
    assertEquals(0, emptied)
    activity.back()
    // A second back on the empty connector must not fire onRouterEmpty again.
    activity.back()
    assertEquals(1, emptied)
    assertTrue(connector.isRouterEmpty().value)
    assertEquals(emptyList<String>(), activity.texts())
  }

  @Test
  fun compositionsReachTheScreenAndChildrenButNotTheOverlay() {
    val connector = ContainerConnector()
    connector.show(screen("screen"))
    connector.addChild(screen("child"))
    connector.showOverlay(screen("overlay"))
    connector.compositions.value = mapOf(LocalWord to "provided")
    val activity = ComposedActivity { AndroidAnimatedComponentsContainer(connector) }
    // The texts come in the order screen, child, overlay.
    assertEquals(listOf("provided", "provided", "none"), activity.texts())
  }
}
