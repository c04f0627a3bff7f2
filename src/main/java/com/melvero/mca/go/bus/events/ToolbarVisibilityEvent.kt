package com.melvero.mca.go.bus.events

/**
 * Hides or shows BaseActivity's toolbar; the drawer is locked while it is hidden.
 */
class ToolbarVisibilityEvent(@JvmField val hidden: Boolean)
