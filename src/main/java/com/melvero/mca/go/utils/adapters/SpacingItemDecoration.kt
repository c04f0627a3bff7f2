/*
 * Sets horizontal card offsets. The first item's left and the last item's right get edgePadding.
 * Other left offsets reuse the view's own left padding, and other right offsets are
 * horizontalSpacing.
 */
package com.melvero.mca.go.utils.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration for uniform horizontal cards spacing.
 */
class SpacingItemDecoration(private val horizontalSpacing: Int, private val edgePadding: Int) : RecyclerView.ItemDecoration() {
    
    override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = state.itemCount
        val position = parent.getChildAdapterPosition(view)

        //Overwite adapter horizontal padding
        outRect.left = if ( position == 0) edgePadding else view.paddingLeft
        // With 5 items, only position 4 gets edgePadding on the right. With no items, none does.
        outRect.right = if ((itemCount > 0 && position == itemCount - 1) ) edgePadding else horizontalSpacing
    }
}
