/*
 * Sealed set of events, some singletons and some carrying data. Several wrap other sealed types
 * from this package: DownloadRequest takes a DownloadAction, TypeRequest a RequestState,
 * AuraRequest an AuraAction and MessageWrapper a MessageData. A receiver therefore matches on the
 * event first and then on the wrapped value to know what to do.
 */
package com.melvero.mca.go.aura.state

import com.melvero.mca.aura.model.AuraCustomData
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem

sealed class ViewEvent {

    object Reload : ViewEvent()
    /**
     * Two separate flags, so the link and the legal terms can be shown independently.
     */
    class TermsVisibility (val hasToShowLink :Boolean, val hasToShowLegalTerms :Boolean) : ViewEvent()
    class PrivacyLink (val privacyUrl :String) : ViewEvent()
    object Close : ViewEvent()
    class AuthLink (val authUrl :String) : ViewEvent()
    class DownloadRequest (val download :DownloadAction) : ViewEvent()
    /**
     * Both messages may be null, as may the custom data (an answer without one) and the rights.
     */
    class MessageExchange (
        val messageRequest :String?,
        val messageResponse :String?,
        val customData :AuraCustomData?,
        val userRights :List<UserRight>?,
        val isNaturalLanguage :Boolean
    ) : ViewEvent()
    class TypeRequest (val type :RequestState) : ViewEvent()
    class AuraRequest (val request :AuraAction) : ViewEvent()
    /**
     * ItemSelected and ItemClicked carry the same fields; only the class tells them apart.
     */
    class ItemSelected (val item :ItaasGenericCatalogItem, val position :Int) : ViewEvent()
    class ItemClicked (val item :ItaasGenericCatalogItem, val position :Int) : ViewEvent()
    object Back : ViewEvent()
    object Logout : ViewEvent()
    object Home : ViewEvent()
    class Greeting (val firstName :String?, val auraId :String?) : ViewEvent()
    object Help : ViewEvent()
    object Start : ViewEvent()
    /**
     * The wrapped payload is private, so receivers cannot read it through this class.
     */
    class MessageWrapper (private val wrapped :MessageData) : ViewEvent()
    object Open : ViewEvent()
    /**
     * The user is null when none is stored; rights and subscriptions are then empty.
     */
    class AccountData (
        val user :User?,
        val rights :List<UserRight>,
        val subscriptions :List<Subscription>
    ) : ViewEvent()

}
