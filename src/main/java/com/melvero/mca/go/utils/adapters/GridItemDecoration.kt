/*
 * Gives the grid's last adapter item a top offset equal to the space left below the rows above it,
 * which pushes it toward the bottom of the RecyclerView. All other items keep zero offsets.
 */
package com.melvero.mca.go.utils.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil
import kotlin.math.min

/**
 * Decorator that pushes the last item of a grid down to the bottom of the parent.
 */
class GridItemDecoration(private val numColumns: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

    companion object {
        private const val VIEW_HEIGHT_MULTIPLIER = 5
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount
        itemCount?.let {
            if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                // If the last item has no height yet after a structure change, it gets a 5000 px
                // top offset. A posted full rebind then reruns layout, so a later pass takes the
                // measured branch.
                if (view.height == 0 && state.didStructureChange()) {
                    outRect.set(0, VIEW_HEIGHT_MULTIPLIER * 1000, 0, 0)
                    view.post(object : Runnable {
                        override fun run() {
                            parent.adapter?.notifyDataSetChanged()
                        }
                    })
                } else {
                    val parentHeight = parent.height

                    val childHeight = view.height

                    val lastPosition = min(parent.childCount - 1, itemCount).toDouble()
                    val rows = ceil(lastPosition / numColumns).toInt()

                    val referenceChild = parent.getChildAt(0)
                    // Example: with a 1000 parent, 7 children and 3 columns, rows is 2. A 200-tall
                    // first child with spacing 10 leaves 1000 - 220*2 = 560, so a 200-tall last
                    // item is pushed down 360. A negative result becomes 0.
                    val pageHeight = parentHeight - (referenceChild.height + spacing * 2) * rows

                    val pushDown = pageHeight - childHeight
                    outRect.set(0, if (pushDown < 0) 0 else pushDown, 0, 0)
                }
            }
        }
    }

}
