package com.melvero.mca.go.vod.detail

import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.interfaces.SubscriptionItem

/**
 * Class with the click actions on a content item.
 */
sealed class ActionState {

    /**
     * Action for external catchup.
     * @param pid the content pid
     * @param url the content external catchup url
     */
    data class ExternalCatchupActionState(val pid: String?, val url: String?): ActionState()

    /**
     * Action for subscribe.
     * @param compatibleSubscriptions contains all the compatible subscriptions of current item.
     */
    data class SubscribeActionState(val compatibleSubscriptions: List<SubscriptionItem>?): ActionState()

    /**
     * Action to add an item to the list
     * @param bffVoDItem the item to add
     */
    data class AddToList(val bffVoDItem: BFFVoDItem?): ActionState()

    /**
     * Action to remove an item from the list
     * @param bffVoDItem the item to remove
     */
    data class RemoveFromList(val bffVoDItem: BFFVoDItem?): ActionState()

    /**
     * Action to share
     * @param bffVoDItem the item to share
     */
    data class Share(val bffVoDItem: BFFVoDItem?): ActionState()
}
