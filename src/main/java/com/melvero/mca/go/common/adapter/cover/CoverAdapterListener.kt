/*
 * Callbacks a cover grid raises to its host: select, remove or open details for a content item,
 * plus the empty-state action. CoverAdapter calls onEmptyAction itself and passes the listener on
 * to cover layouts.
 */
package com.melvero.mca.go.common.adapter.cover

import com.melvero.mca.go.common.media.ContentItem

// ----------------------------------------------------------------------
// INTERFACES
// ----------------------------------------------------------------------

interface CoverAdapterListener {
    /*
         * ACCION ITEM
         */
    fun onItemSelected(item: ContentItem)
    fun onItemRemoved(item: ContentItem)

    /*
     * DETALLES
     */
    fun onItemDetails(item: ContentItem)

    /*
     * EMPTY
     */
    fun onEmptyAction()
}
