/*
 * Event data class that holds one subscription id; two events with equal ids compare equal.
 */
package com.melvero.mca.go.events

data class LoadSubscriptionDetailEvent(val subscriptionId: Long)
