/*
 * Holds a screen's key, optional create and destroy callbacks, a DataContainer shared flow used as
 * its channel, and a dependency that starts null.
 */
package com.garrefen.brick

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

open class BaseScreen<D>(
  open val key: String,
  internal open val onCreate: ((SharedFlow<DataContainer>, DataContainer) -> D)?,
  internal open val onDestroy: ((DataContainer) -> Unit)?,
  internal val channel: MutableSharedFlow<DataContainer> = MutableSharedFlow(),
  internal var dependency: DataContainer? = null,
)
