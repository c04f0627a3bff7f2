/*
 * Defines the actions a detail-screen button row can have, and which of them count as primary
 * actions for button styling.
 */
package com.melvero.mca.go.detail.adapter

enum class ButtonAction {
    SHARE,
    PLAY_VOD,
    PLAY_TRAILER,
    SUBSCRIPTION,
    ADD_TO_MY_LIST,
    REMOVE_FROM_MY_LIST,
    RENT,
    RENT_SPINNER,
    FOLLOW,
    UNFOLLOW,
    EXTERNAL_CATCHUP,
    AMAZON;

    companion object {
        /**
         * True for PLAY_VOD, SUBSCRIPTION, RENT, RENT_SPINNER, EXTERNAL_CATCHUP and AMAZON; false
         * for null and the other actions.
         */
        fun isPrimaryAction(action: ButtonAction?) =
                action != null && action == PLAY_VOD || action == SUBSCRIPTION || action == RENT ||
                        action == RENT_SPINNER || action == EXTERNAL_CATCHUP || action == AMAZON
    }
}
