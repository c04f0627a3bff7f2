/*
 * Child drawer row. bindView shows the name exactly as given and paints the colour strip. It shows
 * a subscription icon when iconRes is set and highlights from the item's own selected field.
 */
package com.melvero.mca.go.common.drawer.items

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.mikepenz.materialdrawer.model.BaseViewHolder
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

class SecondaryItem : DrawerItem<SecondaryItem, RecyclerView.ViewHolder>() {

    public override
    fun getType() = secondaryViewType

    override
    fun getLayoutRes() = R.layout.item_drawer_list_secondary

    public override
    fun getViewHolder(view: View) : RecyclerView.ViewHolder {
        return SecondaryViewHolder(view)
    }

    public override
    fun bindView(
        holder: RecyclerView.ViewHolder,
        payloads: List<Any?>?) {

        // A holder of another type throws ClassCastException. Only a null holder is skipped by the
        // ?. calls.
        val viewHolder = holder as SecondaryViewHolder?
        super.bindView(holder, payloads)

        // No case change here, unlike PrimaryItem. If name is null, the text is set to null.
        viewHolder?.textView?.text   = name?.text
        viewHolder?.colorView?.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, colorRes))

        // An iconRes of 0 means no icon. Clearing the drawable matters because holders are
        // recycled and would otherwise keep a previous row's icon.
        if (iconRes != 0) viewHolder?.subscriptionIcon?.setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context, iconRes)) else viewHolder?.subscriptionIcon?.setImageDrawable(null)
        // The highlight depends only on selected, unlike PrimaryItem, which checks isSelected and subItems.
        val backgroundColor = if (selected) R.color.background_menu_on else R.color.background_menu

        viewHolder?.container?.setBackgroundResource(backgroundColor)
    }

    class SecondaryViewHolder(
        view: View
    ) : BaseViewHolder(view) {
        /**
         * Views are looked up once per holder. The casts fail if the layout's ids are missing or
         * hold other view types.
         */
        var container: View                     = view.findViewById(R.id.container_item_menu)
        var colorView: View                     = view.findViewById(R.id.color_item_menu)
        var textView: DecoratorTextView         = view.findViewById(R.id.text_item_menu) as DecoratorTextView
        var subscriptionIcon: ImageView         = view.findViewById(R.id.image_item_drawer_list_secondary_subscription_icon) as ImageView
    }
}
