/*
 * Keeps the navigation state that containers render: a stack of main screens, a child list and one
 * overlay, each published as a StateFlow. show, addChild and showOverlay first run the screen's
 * onCreate to build its dependency, then update() recomputes the current screen and the back and
 * empty flags. back() unwinds in the reverse order and runs onDestroy. Every change must end in
 * update(), since the derived flows are written only there.
 */
package com.garrefen.brick

import androidx.compose.runtime.ProvidableCompositionLocal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Drives a container: the app hands it screens, and the container shows [screen], then [childList]
 * in order, then [overlay], and passes system back to [back].
 */
class ContainerConnector {

  // Every screen shown so far and not closed; the last one is the current screen.
  private val screens = mutableListOf<Screen<*>>()

  private val mutableScreen = MutableStateFlow<Screen<*>?>(null)
  val screen: StateFlow<Screen<*>?> = mutableScreen

  private val mutableChildList = MutableStateFlow<List<Screen<*>>>(emptyList())
  val childList: StateFlow<List<Screen<*>>> = mutableChildList

  private val mutableOverlay = MutableStateFlow<Screen<*>?>(null)
  val overlay: StateFlow<Screen<*>?> = mutableOverlay

  // True while back() would still leave a screen shown.
  private val mutableHasBackNavigationVariants = MutableStateFlow(false)
  val hasBackNavigationVariants: StateFlow<Boolean> = mutableHasBackNavigationVariants

  /**
   * Starts true because the stack starts empty.
   */
  private val routerEmpty = MutableStateFlow(true)

  /** Each CompositionLocal with the value that it provides to the main screen and the children. */
  val compositions = MutableStateFlow<Map<ProvidableCompositionLocal<*>, Any?>>(emptyMap())

  /** True while there is no screen. */
  fun isRouterEmpty(): StateFlow<Boolean> = routerEmpty

  /** Shows [screen] in place of the current one, which [back] returns to. */
  fun show(screen: Screen<*>, data: DataContainer = DataContainer()) {
    screens += create(screen, data)
    update()
  }

  fun addChild(screen: Screen<*>, data: DataContainer = DataContainer()) {
    // Children are appended, so the last one added is the first that back() closes.
    mutableChildList.value = childList.value + create(screen, data)
    update()
  }

  fun showOverlay(screen: Screen<*>, data: DataContainer = DataContainer()) {
    // There is a single overlay slot, so a second call replaces the overlay already shown.
    mutableOverlay.value = create(screen, data)
    update()
  }

  /**
   * Closes the overlay, else the last child, else the current screen, and hands the closed one's
   * dependency to its onDestroy. The dependency is kept: an animated container still shows the
   * outgoing screen during its exit.
   */
  fun back() {
    // Each also-block clears its slot only when that slot held a screen, so the chain falls
    // through in turn. For example, with no overlay and children [a, b], b is taken and the list
    // becomes [a]. With nothing shown at all, the method returns before update().
    val closed = overlay.value?.also { mutableOverlay.value = null }
      ?: childList.value.lastOrNull()?.also { mutableChildList.value = childList.value.dropLast(1) }
      ?: screens.removeLastOrNull()
      ?: return
    // onDestroy runs only when the closed screen has a dependency.
    closed.dependency?.let { closed.onDestroy?.invoke(it) }
    update()
  }

  /** Sends [data] on the channel of each shown screen with [key]. */
  suspend fun send(key: String, data: DataContainer) {
    (listOfNotNull(screen.value, overlay.value) + childList.value)
      .filter { it.key == key }
      .forEach { it.channel.emit(data) }
  }

  /**
   * Mutates and returns the same Screen instance, so handing one instance over twice reruns
   * onCreate and replaces its dependency. Without onCreate, the dependency it was built with
   * stays.
   */
  private fun create(screen: Screen<*>, data: DataContainer) = screen.apply {
    onCreate?.let { dependency = it(channel, data) }
  }

  private fun update() {
    mutableScreen.value = screens.lastOrNull()
    // show(a) alone gives false; a following show(b) gives true.
    mutableHasBackNavigationVariants.value =
      overlay.value != null || childList.value.isNotEmpty() || screens.size > 1
    routerEmpty.value = screens.isEmpty()
  }
}
