/*
 * Configures the one link under the no-content message each time the view is attached to a window,
 * so configuration changes appear on the next attach. An enabled subscriptions area takes
 * priority, and the link then calls DrawerActions.openSubscriptions. Otherwise a null or blank
 * online channel link hides the label, and any other link shows it and opens that URL.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.actions.DrawerActions
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

class NoSubscribedContentLayout : ConstraintLayout {

	constructor(context: Context?) : super(context)

	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		val commercialButtonEnabled = GvpConfigManager.isSubscriptionsAreaEnabled()
		val onlineChannelUrl = GvpConfigManager.getOnlineChannelLink()
		if (commercialButtonEnabled) {
			val commercialLinkTextView = findViewById<DecoratorTextView>(AppResources.ViewIds.text_no_content_for_subscription_link)
			commercialLinkTextView.setText(R.string.filter_commercial_offer_subscriptions_link)
			commercialLinkTextView.setOnClickListener(SubscribeClickListener)
			commercialLinkTextView.visibility = View.VISIBLE
		}
		else if (onlineChannelUrl.isNullOrBlank()) {
			// GONE also takes the label out of the layout, so it keeps no space.
			findViewById<DecoratorTextView>(AppResources.ViewIds.text_no_content_for_subscription_link).visibility = View.GONE
		}
		else {
			val commercialLinkTextView = findViewById<DecoratorTextView>(AppResources.ViewIds.text_no_content_for_subscription_link)
			commercialLinkTextView.setText(R.string.filter_commercial_offer_online_channel_link)
			commercialLinkTextView.setOnClickListener(LinkClickListener(commercialLinkTextView, onlineChannelUrl))
			commercialLinkTextView.visibility = View.VISIBLE
		}
	}

	/**
	 * A stateless singleton, so the same listener instance is reused across attaches.
	 */
	private object SubscribeClickListener : OnClickListener {

		override fun onClick(v: View?) {
			DrawerActions.openSubscriptions()
		}
	}

	/**
	 * Keeps the label so it can supply a context at click time. The URL is the one read at the
	 * attach that created this listener.
	 */
	private class LinkClickListener(val view: DecoratorTextView, val url: String) : OnClickListener {

		override fun onClick(v: View?) {
			DeviceUtils.openUrl(url, view.context)
		}
	}
}
