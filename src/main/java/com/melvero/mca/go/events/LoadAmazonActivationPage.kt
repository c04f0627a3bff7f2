/*
 * Event that carries an optional activation page URL and compares by value.
 */
package com.melvero.mca.go.events

data class LoadAmazonActivationPage(val url: String?)
