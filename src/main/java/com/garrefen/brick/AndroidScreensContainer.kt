/*
 * Works like the animated container but switches screens instantly. It collects the same four
 * connector flows as Compose state, routes back presses to back() only while back navigation is
 * possible, and composes the screen, each child, then the overlay.
 */
package com.garrefen.brick

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun AndroidScreensContainer(containerConnector: ContainerConnector) {

  val overlayState by containerConnector.overlay.collectAsState()
  val screen by containerConnector.screen.collectAsState()
  val childList by containerConnector.childList.collectAsState()
  val hasBackNavigationVariants by containerConnector.hasBackNavigationVariants.collectAsState()

  BackHandler(hasBackNavigationVariants) {
    containerConnector.back()
  }

  // When the screen becomes null, this slot goes empty on the next recomposition, and a null
  // dependency throws IllegalArgumentException.
  screen?.let { screen ->
    val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
    screen.content(dependency)
  }

  childList.forEach { screen ->
    val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
    screen.content(dependency)
  }

  overlayState?.let { screen ->
    val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
    screen.content(dependency)
  }
}
