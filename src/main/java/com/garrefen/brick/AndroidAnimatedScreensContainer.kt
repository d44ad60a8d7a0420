/*
 * Composes the connector's current screen inside AnimatedContent, then each child screen, then the
 * overlay, in that order. The overlay, screen, child list and back-availability flows are
 * collected as Compose state, so each new value recomposes the container. A back press calls
 * containerConnector.back() only while hasBackNavigationVariants is true. Otherwise the
 * BackHandler is disabled and the press passes on to the next handler.
 */
package com.garrefen.brick

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.with
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * Container for animated and overlay screens.
 *
 * @param enterTransition defines the new content transition.
 *
 * @param exitTransition defines the exiting content transition.
 */
@Composable
@ExperimentalAnimationApi
fun AndroidAnimatedScreensContainer(
  containerConnector: ContainerConnector,
  enterTransition: EnterTransition = fadeIn(
    tween(300)
  ),
  exitTransition: ExitTransition = fadeOut(
    tween(300)
  ),
) {

  val overlayState by containerConnector.overlay.collectAsState()
  val screenState by containerConnector.screen.collectAsState()
  val childListState by containerConnector.childList.collectAsState()
  val hasBackNavigationVariantsState by containerConnector.hasBackNavigationVariants.collectAsState()

  BackHandler(hasBackNavigationVariantsState) {
    containerConnector.back()
  }

  // Keyed on both transitions, so the same lambda is reused across recompositions until a
  // transition argument changes. With the defaults, the old and new screens crossfade over 300 ms.
  val transitionSpec: AnimatedContentScope<Screen<*>?>.() -> ContentTransform =
    remember(enterTransition, exitTransition) {
      { enterTransition with exitTransition }
    }

  // Only the main screen is animated. When screenState becomes null, the old screen still plays
  // its exit transition and the slot is left empty.
  AnimatedContent(
    targetState = screenState,
    transitionSpec = transitionSpec
  ) { targetScreen ->
    targetScreen?.let { screen ->
      val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
      // A screen whose dependency is still null aborts composition with IllegalArgumentException,
      // so the dependency must be assigned before the screen is published.
      screen.content(dependency)
    }
  }

  // Children switch without animation, and an empty list composes nothing.
  childListState.forEach { screen ->
    val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
    screen.content(dependency)
  }

  overlayState?.let { screen ->
    val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
    screen.content(dependency)
  }
}
