/*
 * Checks where a screen's dependency comes from. It can be made by onCreate from the data passed
 * to show, or taken from the Screen's constructor. If neither supplies one, composing the
 * container throws IllegalArgumentException.
 */
package com.garrefen.brick

import androidx.compose.foundation.text.BasicText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A DataContainer carrying one string, used both as data for show and as a shown dependency.
 */
class Greeting(val text: String) : DataContainer()

@RunWith(RobolectricTestRunner::class)
class ScreenTest {

  @Test
  fun showsScreenWithDependencyMadeByOnCreateFromData() {
    val connector = ContainerConnector()
    connector.show(
      Screen(key = "hello", onCreate = { _, data -> Greeting("Hello, ${(data as Greeting).text}") }) { greeting ->
        BasicText(greeting.text)
      },
      Greeting("world"),
    )
    assertEquals(listOf("Hello, world"), ComposedActivity { AndroidScreensContainer(connector) }.texts())
  }

  @Test
  fun showsScreenBuiltWithItsDependency() {
    val connector = ContainerConnector()
    connector.show(Screen(key = "ready", dependency = Greeting("ready")) { BasicText(it.text) })
    assertEquals(listOf("ready"), ComposedActivity { AndroidScreensContainer(connector) }.texts())
  }

  @Test
  fun screenWithoutDependencyThrows() {
    val connector = ContainerConnector()
    // The type argument is written out because neither a dependency nor onCreate is there to infer
    // D from.
    connector.show(Screen<Greeting>(key = "empty") { BasicText(it.text) })
    val error = assertThrows(IllegalArgumentException::class.java) {
      ComposedActivity { AndroidScreensContainer(connector) }
    }
    assertEquals("Dependency can not be null", error.message)
    // Runs what the throw left queued, or Compose's main dispatcher stays stuck for later tests.
    ShadowLooper.idleMainLooper()
  }
}
