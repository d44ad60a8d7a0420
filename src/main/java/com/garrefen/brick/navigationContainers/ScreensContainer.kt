/*
 * Renders the connector's state without animation: the overlay, screen, child list and back flag
 * are collected as Compose state, so each emission recomposes. Content is emitted in the order
 * screen, children, overlay, and any entry with a null dependency throws IllegalArgumentException.
 */
package com.garrefen.brick.navigationContainers

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.garrefen.brick.ContainerConnector

/**
 * A container that renders the current screen, its child screens and the overlay without animation.
 *
 * @param containerConnector Controlling a container.
 */
@Composable
fun ScreensContainer(
    containerConnector: ContainerConnector
){
    val overlay = containerConnector.overlay.collectAsState()
    val screen = containerConnector.screen.collectAsState()
    val childList = containerConnector.childList.collectAsState()
    val hasBackCallback = containerConnector.hasBackNavigationVariants.collectAsState()

    // When the flag is false the handler is disabled, so system back goes to other handlers
    // instead of calling back().
    BackHandler(hasBackCallback.value){
        containerConnector.back()
    }

    screen.value?.let { screen ->
        val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
        screen.content.invoke(dependency)
    }

    // Children are invoked in list order; an empty list adds nothing.
    childList.value.forEach { screen ->
        val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
        screen.content.invoke(dependency)
    }

    overlay.value?.let { screen ->
        val dependency = screen.dependency ?: throw IllegalArgumentException("Dependency can not be null")
        screen.content.invoke(dependency)
    }
}
