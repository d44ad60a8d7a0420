package com.garrefen.brick

/**
 * The data handed to a screen's onCreate, the dependency that its content is shown with, and what
 * its channel carries. Apps extend it; a plain instance carries nothing.
 */
open class DataContainer
