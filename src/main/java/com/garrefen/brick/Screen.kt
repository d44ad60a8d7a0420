/*
 * Wraps a typed composable so containers can call it with the untyped DataContainer they hold, and
 * provides the connector's CompositionLocal values around it.
 */
package com.garrefen.brick

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import kotlinx.coroutines.flow.SharedFlow

/**
 * A screen that the containers show as [content] with its dependency: the one that [onCreate] makes
 * when the screen is handed to a [ContainerConnector], else the one it is built with.
 */
@Suppress("UNCHECKED_CAST")
class Screen<D : DataContainer>(
  key: String,
  onCreate: ((SharedFlow<DataContainer>, DataContainer) -> D)? = null,
  onDestroy: ((DataContainer) -> Unit)? = null,
  dependency: D? = null,
  content: @Composable (D) -> Unit,
) : BaseScreen<D>(key, onCreate, onDestroy, dependency = dependency) {

  /**
   * The cast to D is unchecked, so a dependency of another type fails only where content uses it
   * as D.
   */
  val content: @Composable (DataContainer) -> Unit = { content(it as D) }

  /** Shows [content] with each CompositionLocal of [compositions] providing its value. */
  @Composable
  fun showContent(dependency: DataContainer, compositions: Map<ProvidableCompositionLocal<*>, Any?>) {
    CompositionLocalProvider(
      *compositions.map { (local, value) -> (local as ProvidableCompositionLocal<Any?>) provides value }.toTypedArray()
    ) {
      content(dependency)
    }
  }
}
