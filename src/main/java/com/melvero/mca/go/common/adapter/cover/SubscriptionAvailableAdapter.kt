/*
 * Shows subscriptions that can be bought as cover rows in a BaseCoverAdapter. The base adapter
 * asks for a view type, has a holder built from the inflated layout, and then binds each position.
 * Binding first clears the row's image, icon and texts, then fills them from the item at that
 * position. It also wires the purchase button to a click listener that carries that item.
 */
package com.melvero.mca.go.common.adapter.cover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cl.movistarplay.R

import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.subscriptions.model.SubscriptionBean

/**
 * Adapter class for subscriptions available to be bought.
 *
 * @param context The context to get resources from.
 * @param breadcrumb The breadcrumb for analytics.
 */
class SubscriptionAvailableAdapter(context: Context, breadcrumb: Breadcrumb) : BaseCoverAdapter<SubscriptionBean>(context, breadcrumb) {
    
    class AvailableViewHolder(itemView: View) : BaseViewHolder(itemView) {
        
        /**
         * A listener keeps the item it was built with, so each click acts on the subscription
         * bound to that row at the time, and each bind builds a new one.
         */
        internal class PurchaseClickListener(private val item: SubscriptionBean) : View.OnClickListener {
            
            override fun onClick(view: View) {
                ContentActions.openRecording(item.id)
            }
        }
    }
    
    /**
     * Returns the same value for every position, so all rows share one custom view type and are
     * built by createCustomViewHolder with the same layout.
     */
    override fun getCustomViewType(position: Int): Int {
        return 10
    }
    
    override fun createCustomViewHolder(viewType: Int, inflater: LayoutInflater, group: ViewGroup): BaseViewHolder {
        // Passing the parent with attachToRoot false lets the layout's params use the group
        // without adding the view to it.
        val view = inflater.inflate(R.layout.item_subscription_available, group, false)
        return AvailableViewHolder(view)
    }
    
    override fun bindCustomViewHolder(holder: BaseCoverAdapter.BaseViewHolder, position: Int) {
        val item = getItemAt(position)
        
        // A position with no item leaves the row untouched, keeping whatever it last showed.
        if (item != null) {
            
            if (holder is AvailableViewHolder) {
                // Clean up view
                holder.itemView.findViewById<CoverImageView>(ViewIds.image_item_subscription_available).reset()
                holder.itemView.findViewById<CommercializationIconView>(ViewIds.image_commercialization_icon).reset()
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_name).text = ""
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_description).text = ""
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_price).text = ""
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_recurrence_taxes).text = ""
                
                // The same coverSize is used for every row's cover image.
                val size = coverSize
                
                holder.itemView.findViewById<CoverImageView>(ViewIds.image_item_subscription_available).loadSubscriptionCoverImage(item, size)
                holder.itemView.findViewById<CommercializationIconView>(ViewIds.image_commercialization_icon).setUpsellingIcon()
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_name).text = item.name
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_description).text = item.shortDescription
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_price).text = item.price
                // The taxes label is shown only with a non-empty recurrence, so a recurrence
                // "monthly" gives " monthly (<taxes string>)" and a null or empty one gives an
                // empty text.
                holder.itemView.findViewById<DecoratorTextView>(ViewIds.text_item_subscription_available_recurrence_taxes).text =
                    if (!item.recurrence.isNullOrEmpty())
                        " ${item.recurrence} (${holder.itemView.context.resources.getString(R.string.taxes)})"
                    else ""
                
                // Button text, style, enabled state and listener are all set again on every bind,
                // so a recycled row takes no settings from its previous item.
                val buttonPurchase = holder.itemView.findViewById<ButtonLayout>(ViewIds.button_item_subscription_purchase)
                buttonPurchase.setText(R.string.subscriptions_available_subscription_purchase)
                buttonPurchase.setPrimaryButton(true)
                buttonPurchase.isEnabled = true
                buttonPurchase.setOnClickListener(AvailableViewHolder.PurchaseClickListener(item))
            }
        }
    }
    
}
