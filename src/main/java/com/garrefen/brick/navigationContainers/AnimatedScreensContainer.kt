package com.garrefen.brick.navigationContainers

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.with
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garrefen.brick.ContainerConnector

/**
 * A container that manages screens using Jetpack Compose's AnimatedContent, allowing for smooth transitions.
 * Replaces the current screen with a new one based on the provided enter and exit transitions.
 *
 * @param containerConnector Controls the navigation and state of the container.
 * @param enterTransition The transition used when entering the screen. Defaults to a fade-in effect.
 * @param exitTransition The transition used when exiting the screen. Defaults to a fade-out effect.
 */
@ExperimentalAnimationApi
@Composable
fun AnimatedScreensContainer(
    containerConnector: ContainerConnector,
    enterTransition: EnterTransition = fadeIn(tween(300)),
    exitTransition: ExitTransition = fadeOut(tween(300))
) {
    // Each collectAsState recomposes this container whenever the connector publishes a new
    // overlay, screen, child list or back flag.
    val overlay = containerConnector.overlay.collectAsState()
    val screen = containerConnector.screen.collectAsState()
    val childList = containerConnector.childList.collectAsState()
    val hasBackCallback = containerConnector.hasBackNavigationVariants.collectAsState()

    // System back is intercepted only while the connector reports back targets; otherwise it
    // passes on to the next handler.
    BackHandler(hasBackCallback.value) {
        containerConnector.back()
    }


    // Only the main screen is animated; while a transition runs, the outgoing and incoming screens
    // are composed together.
    AnimatedContent(
        targetState = screen.value,
        transitionSpec = { enterTransition with exitTransition },
    ) { targetState ->
        targetState?.let { screen ->
            val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
            // A screen without a dependency throws IllegalArgumentException instead of rendering.
            screen.content.invoke(dependency)
        }

        // Swallows touches while a transition is running
        if (transition.isRunning) {
            val interactionSource = remember { MutableInteractionSource() }

            // Full-size, clickable and without indication, so taps are consumed with no ripple.
            Box(
                Modifier.fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {}
            )
        }
    }

    // Children sit outside AnimatedContent, so they appear and vanish without a transition, in
    // list order after the screen.
    childList.value.forEach { screen ->
        val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
        screen.content.invoke(dependency)
    }

    // The overlay is composed last, after the screen and all children.
    overlay.value?.let { screen ->
        val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
        screen.content.invoke(dependency)
    }
}
