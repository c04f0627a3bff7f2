package com.melvero.mca.go.common.activities.fragments

/**
 * A content fragment that reloads itself when BaseActivity takes a player away from over it.
 */
interface RefreshableFragment {
    fun refresh()
}
