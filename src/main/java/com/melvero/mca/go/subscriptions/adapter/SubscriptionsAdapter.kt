/*
 * Shows a list of SubscriptionBean items as RecyclerView rows. Each row is inflated from
 * item_subscription_user and shows the item's name and a cover image; tapping a row opens that
 * item's recording. The view holder keeps the bean from its latest bind, so its click handler
 * reads the id of whatever the row currently shows. Cover sizes come from a dimension resource.
 */
package com.melvero.mca.go.subscriptions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.subscriptions.model.SubscriptionBean

/**
 * Reassigning items changes what getItemCount and onBindViewHolder read, but this class sends no
 * change notification itself.
 */
class SubscriptionsAdapter private constructor(var items: List<SubscriptionBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with an empty list, so getItemCount returns 0 until items is assigned.
     */
    constructor() : this(ArrayList())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SubscriptionViewHolder.
        holder as SubscriptionViewHolder
        val item = items[position]
        // Recycled holders overwrite this on every bind, keeping clicks in step with the visible
        // item.
        holder.subscription = item

        val textView = holder.view.findViewById<DecoratorTextView>(AppResources.ViewIds.text_item_subscription_user_name)
        textView.text = item.name
        val imageView = holder.view.findViewById<CoverImageView>(AppResources.ViewIds.image_item_subscription_user)
        SubscriptionViewHolder.loadImage(item, imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_user, parent, false)
        return SubscriptionViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class SubscriptionViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        var subscription: SubscriptionBean? = null

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Before any bind the subscription is null, and id 0 is passed instead.
            ContentActions.openRecording(subscription?.id ?: 0)
        }

        companion object {
            @JvmStatic
            fun loadImage(subscription: SubscriptionBean, view: CoverImageView) {
                val context = view.context
                // With a 90 px dimension the cover is requested at 160 by 90, because 160.2 is
                // truncated to 160.
                val size = context.resources.getDimensionPixelSize(R.dimen.height_item_image_user_subscription_list)
                // Cover width is 1.78 times the item height
                view.loadSubscriptionCoverImage(subscription, (size * 1.78).toInt(), size)
            }
        }
    }
}
