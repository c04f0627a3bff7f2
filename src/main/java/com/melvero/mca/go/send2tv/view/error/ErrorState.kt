package com.melvero.mca.go.send2tv.view.error

/**
 * Base of the Send to TV errors that the views observe and the use cases return.
 */
abstract class ErrorState
