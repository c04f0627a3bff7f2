/*
 * Top-level drawer row. bindView shows the name in upper case and paints the colour strip. It
 * shows an up or down arrow only when subItems has entries, and uses the highlight background only
 * for a selected item without children.
 */
package com.melvero.mca.go.common.drawer.items

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.mikepenz.materialdrawer.model.BaseViewHolder
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import java.util.Locale

class PrimaryItem : DrawerItem<PrimaryItem, RecyclerView.ViewHolder>() {

    override
    /**
     * Returns 0, the primary view type, so the adapter keeps these rows apart from secondary and
     * search rows.
     */
    fun getType() = primaryViewType

    override
    fun getLayoutRes() = R.layout.item_drawer_list_primary

    override
    fun getViewHolder(view: View) : RecyclerView.ViewHolder {
        return PrimaryViewHolder(view)
    }


    override
    fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any?>?) {

        // A holder of another type throws ClassCastException here. The ?. calls below only protect
        // against null.
        val viewHolder = holder as PrimaryViewHolder?
        super.bindView(holder, payloads)

        // Upper-cases with the default locale, so a name such as "Inicio" shows as "INICIO".
        // Unlike SecondaryItem, this reads name without a null check.
        viewHolder?.textView?.text           = name.text.toString().uppercase(Locale.getDefault())
        viewHolder?.colorView?.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, colorRes))

        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // subItems has entries.
        val expandIconVisibility    = if (subItems == null || subItems?.isEmpty() == true) View.INVISIBLE else View.VISIBLE
        viewHolder?.expandIcon?.visibility   = expandIconVisibility

        // The arrow image is set even when the icon is hidden, so it is already correct if
        // children are added later.
        val expandOrCollapseDrawableRes = if (expanded) R.drawable.menu_arrow_up else R.drawable.menu_arrow_down
        viewHolder?.expandIcon?.setImageResource(expandOrCollapseDrawableRes)

        // With isSelected true, the highlighted background applies only when subItems is null or empty.
        // Otherwise it is the normal background.
        val backgroundColor = if (isSelected) when(subItems)
        { null -> R.color.background_menu_on; else -> if (subItems?.isEmpty() == true) R.color.background_menu_on else R.color.background_menu}
        else R.color.background_menu

        viewHolder?.container?.setBackgroundResource(backgroundColor)
    }

    /**
     * Looks up the views once per holder. The casts throw if the layout lacks these ids or they
     * have other view types.
     */
    class PrimaryViewHolder(view: View) : BaseViewHolder(view) {
        var container: View             = view.findViewById(R.id.container_item_menu)
        var colorView: View             = view.findViewById(R.id.color_item_menu)
        var textView: DecoratorTextView = view.findViewById(R.id.text_item_menu) as DecoratorTextView
        var expandIcon: ImageView       = view.findViewById(R.id.image_expandable_item_menu) as ImageView
    }

}
