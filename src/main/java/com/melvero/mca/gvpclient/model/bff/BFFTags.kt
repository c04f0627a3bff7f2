/*
 * User flags for an item, each false unless supplied.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFTags (val favorite: Boolean = false, val watched: Boolean = false, val completed: Boolean = false, val follow: Boolean = false)
