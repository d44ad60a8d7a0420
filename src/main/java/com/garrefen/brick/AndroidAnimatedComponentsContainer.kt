/*
 * Shows a router's current screen with animated transitions, then its child screens and an
 * optional overlay, and sends system back presses to the connector. Each connector flow is
 * collected as Compose state, so any new emission recomposes the matching part.
 */
package com.garrefen.brick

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * By default both transitions are 300 ms fades, and they are paired with `with` so the old screen
 * fades out while the new one fades in.
 */
@ExperimentalAnimationApi
@Composable
public fun AndroidAnimatedComponentsContainer(
    containerConnector: ContainerConnector,
    onRouterEmpty: () -> Unit = {},
    enterTransition: EnterTransition = fadeIn(
        animationSpec = tween(300)
    ),
    exitTransition: ExitTransition = fadeOut(
        animationSpec = tween(300)
    )
) {

    val overlay: Screen<*>? by containerConnector.overlay.collectAsState()
    val component: Screen<*>? by containerConnector.screen.collectAsState()
    val childList: List<Screen<*>> by containerConnector.childList.collectAsState()
    val isRouterEmpty: Boolean by containerConnector.isRouterEmpty().collectAsState()
    val compositions by containerConnector.compositions.collectAsState()

    // The effect is keyed on the flag, so the callback runs only when the value becomes true,
    // including on first composition.
    LaunchedEffect(isRouterEmpty) {
        if (isRouterEmpty) onRouterEmpty.invoke()
    }

    // Because it is always enabled, every back press goes to the connector instead of the
    // activity's default handling.
    BackHandler(
        enabled = true,
        onBack = { containerConnector.back() }
    )

    AnimatedContent(
        targetState = component,
        transitionSpec = { enterTransition with exitTransition },
    ) { screenState ->
        screenState?.apply {
            // A screen without a dependency throws here instead of rendering.
            showContent(
                dependency ?: throw IllegalArgumentException("Dependency can not be null"),
                compositions
            )
        }

        // Swallows touches while the transition is running
        if (transition.isRunning) {
            // The full-size clickable Box has no indication, so it consumes taps invisibly until
            // the animation ends.
            Box(modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { }
                )
            )
        }
    }

    // Child screens are not animated and are composed after the main content.
    childList.forEach { screenState ->
        screenState.apply {
            showContent(
                dependency ?: throw IllegalArgumentException("Dependency can not be null"),
                compositions
            )
        }
    }

    // The overlay is composed last and gets an empty compositions map, not the shared one.
    overlay?.apply {
        showContent(
            dependency ?: throw IllegalArgumentException("Dependency can not be null"),
            mapOf()
        )
    }
}
