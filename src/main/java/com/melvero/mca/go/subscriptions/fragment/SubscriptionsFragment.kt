/*
 * Shows two lists for the signed-in user, the subscriptions they hold and the ones still
 * available, plus a channel image and button taken from config. onStart calls loadSubscriptions,
 * which hides the content and shows the loader. It then asks UserRightsCache for the user's
 * subscriptions, and requestSubscriptions loads the offers through UserOfferLoader. buildState
 * splits those offers into two lists and applyState fills the two adapters, while any failure goes
 * to showErrors, whose retry buttons start the chain again. The static helpers take the fragment
 * as a parameter, and applyState reads the lateinit adapters, so they must run only after
 * onViewCreated has set them.
 */
package com.melvero.mca.go.subscriptions.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.adapter.cover.SubscriptionAvailableAdapter
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.PlaybackConfig
import com.melvero.mca.go.common.dialog.BaseFragment
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.buttons.DecoratorButton
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout
import com.melvero.mca.go.common.widgets.recyclerViews.GridRecyclerView
import com.melvero.mca.go.h.e.offers.UserOfferLoader
import com.melvero.mca.go.callbacks.SubscriptionListener
import com.melvero.mca.go.subscriptions.adapter.SubscriptionsAdapter
import com.melvero.mca.go.subscriptions.model.SubscriptionBean
import com.melvero.mca.go.utils.mapping.SubscriptionMapper
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.type.UserType
import com.melvero.mca.device.ListUtils

/**
 * Subscriptions view
 */
class SubscriptionsFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated each time a view is created, so it always points at the adapter of
     * the current view; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var subscriptionsUserAdapter: SubscriptionsAdapter
    private lateinit var subscriptionsAvailableAdapter: SubscriptionAvailableAdapter

    /**
     * Result of buildState: user holds the mapped offers whose id is among the user's
     * subscriptions, available holds the mapped offers returned by ListUtils.excludeByIds.
     */
    data class Subscriptions(val user: List<SubscriptionBean>, val available: List<SubscriptionBean>)

    companion object {
        private val tag: String = SubscriptionsFragment::class.java.simpleName

        /**
         * Second stage of the load chain: subscriptions is the user's list from UserRightsCache,
         * which is matched against the offers that UserOfferLoader returns.
         */
        fun requestSubscriptions(fragment: SubscriptionsFragment, subscriptions: List<Subscription>) {
            UserOfferLoader.loadUserOffers(fragment.activity, object : SubscriptionListener {
                override fun onSubscriptionsLoaded(funcSubscriptions: List<ItaasSubscription>?, userType: UserType) {
                    // El fragmento ya no está asociado a una actividad.
                    if (fragment.activity == null || fragment.view == null) {
                        return
                    }
                    // A null offer list becomes empty, so both lists come out empty and applyState
                    // shows both empty texts rather than the error widgets.
                    val state = buildState(fragment, funcSubscriptions ?: ArrayList(), subscriptions, userType)
                    applyState(fragment, state)
                }

                override fun onFailure() {
                    // Unlike the success branch this does not check activity, but showErrors
                    // returns at once if the view is already gone.
                    showErrors(fragment)
                }
            })
        }

        /**
         * Hides the loader and shows the container with both error widgets. Adapters and empty
         * texts are not touched, so whatever a previous successful load put on screen stays under
         * the errors.
         */
        fun showErrors(fragment: SubscriptionsFragment) {
            if (fragment.view == null) return
            fragment.requireView().findViewById<LoadingView>(AppResources.ViewIds.loading_subscriptions).visibility = View.GONE
            fragment.requireView().findViewById<NestedScrollView>(AppResources.ViewIds.subscription_area_container).visibility = View.VISIBLE
            fragment.requireView().findViewById<View>(AppResources.ViewIds.widget_subscriptions_user_error).visibility = View.VISIBLE
            fragment.requireView().findViewById<View>(AppResources.ViewIds.widget_subscriptions_available_error).visibility = View.VISIBLE
        }

        /**
         * The user list keeps every offer whose id appears in the user's subscription ids.
         * Example: offers A, B and C with user subscriptions B and D give user = [B], and D
         * matches no offer so it shows nowhere. Offers with duplicate ids are all kept.
         */
        fun buildState(fragment: SubscriptionsFragment, funcSubscriptions: List<ItaasSubscription>, subscriptions: List<Subscription>, userType: UserType): Subscriptions {
            // Split.
            val userSubscriptionIds = subscriptions.map { it.id }
            val userSubscriptions = ListUtils.collect(funcSubscriptions.filter { userSubscriptionIds.contains(it.id) })
            val availableSubscriptions = ListUtils.excludeByIds(funcSubscriptions.map { it.id }, userSubscriptionIds, funcSubscriptions)

            // The split above is computed first, but without an activity the mapper is skipped and
            // an empty state is returned, because the mapper needs a context.
            val context = fragment.activity?.applicationContext ?: return Subscriptions( listOf(), listOf())

            val userSubscriptionModels = SubscriptionMapper.toSubscriptionModels(userSubscriptions, userType, context)
            val availableSubscriptionModels = SubscriptionMapper.toSubscriptionModels(availableSubscriptions, userType, context)
            return Subscriptions(userSubscriptionModels, availableSubscriptionModels);
        }

        /**
         * Needs a live view and initialised adapters: requireView throws if the view is gone,
         * which is why the success callback checks view first.
         */
        fun applyState(fragment: SubscriptionsFragment, state: Subscriptions) {
            // The user adapter's list is replaced whole and fully redrawn, while the available
            // adapter is cleared and then refilled through its own methods.
            fragment.subscriptionsUserAdapter.items = state.user
            fragment.subscriptionsUserAdapter.notifyDataSetChanged()

            fragment.subscriptionsAvailableAdapter.clearItems()
            fragment.subscriptionsAvailableAdapter.setItems(state.available, false)

            fragment.requireView().findViewById<NestedScrollView>(AppResources.ViewIds.subscription_area_container).visibility = View.VISIBLE
            // Each empty text depends only on its own list, so one section can say empty while the
            // other shows items.
            fragment.requireView().findViewById<View>(AppResources.ViewIds.text_subscriptions_user_empty).visibility = if (state.user.isEmpty()) View.VISIBLE else View.GONE
            fragment.requireView().findViewById<View>(AppResources.ViewIds.text_subscriptions_available_empty).visibility = if (state.available.isEmpty()) View.VISIBLE else View.GONE

            fragment.requireView().findViewById<LoadingView>(AppResources.ViewIds.loading_subscriptions).visibility = View.GONE

            // Error widgets are hidden on success so a retry that works clears the errors left by
            // an earlier failure.
            fragment.requireView().findViewById<View>(AppResources.ViewIds.widget_subscriptions_user_error).visibility = View.GONE
            fragment.requireView().findViewById<View>(AppResources.ViewIds.widget_subscriptions_available_error).visibility = View.GONE
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inicializar recycler de mis subscripciones
        this.requireView().findViewById<RecyclerView>(AppResources.ViewIds.subscriptions_user_recyclerView).layoutManager = LinearLayoutManager(activity)
        this.requireView().findViewById<RecyclerView>(AppResources.ViewIds.subscriptions_user_recyclerView).setHasFixedSize(true)
        // A new adapter is created for every new view, so data from an earlier view is not carried
        // over until the next load fills it.
        subscriptionsUserAdapter = SubscriptionsAdapter()
        this.requireView().findViewById<RecyclerView>(AppResources.ViewIds.subscriptions_user_recyclerView).adapter = subscriptionsUserAdapter

        // Inicializar recycler subscripciones disponibles
        subscriptionsAvailableAdapter = SubscriptionAvailableAdapter(requireActivity(), Breadcrumb())
        this.requireView().findViewById<GridRecyclerView>(AppResources.ViewIds.subscriptions_available_recyclerView).adapter = subscriptionsAvailableAdapter

        // Both retry buttons restart the whole chain from the rights cache, not just the step that
        // failed.
        this.requireView().findViewById<Button>(AppResources.ViewIds.button_subscriptions_user_error).setOnClickListener { loadSubscriptions() }
        this.requireView().findViewById<DecoratorButton>(AppResources.ViewIds.button_subscriptions_available_error).setOnClickListener { loadSubscriptions() }

        // Inicializar imagen del canal
        val channelImage = this.requireView().findViewById<CoverImageView>(AppResources.ViewIds.subscription_channel_image)
        // Image width in pixels is half the screen width on tablets and the full width elsewhere,
        // for example 800 on a 1600 px tablet and 1080 on a 1080 px phone.
        val widthPixels = ((if (DeviceUtils.isTablet(activity)) DeviceUtils.getScreenWidth(activity?.applicationContext) * 0.5 else DeviceUtils.getScreenWidth(activity?.applicationContext) * 1.0).toInt())
        // Looks up the image URL in the global config's onlineChannelUrl map, using the app
        // version as the key; a null at any step gives null. The cast throws ClassCastException if
        // GvpConfigManager does not implement PlaybackConfig.
        var channelImageUrl = (GvpConfigManager as PlaybackConfig).run { getGlobal()?.general?.onlineChannelUrl?.get(getAppVersion()) }
        // Null is swapped for an empty string so loadImageUrl always receives a non-null String.
        if (channelImageUrl == null) channelImageUrl = ""
        channelImage.loadImageUrl(channelImageUrl, widthPixels)

        /* Inicializar botón del canal.
         *
         * Si no hay link del canal, se oculta el botón y se muestra el texto informativo.
         */
        val channelUrl = GvpConfigManager.getOnlineChannelLink()
        if (!channelUrl.isNullOrEmpty()) {
            this.requireView().findViewById<ButtonLayout>(AppResources.ViewIds.subscription_channel_button).apply {
                isPrimaryButton = true
                isEnabled = true
                setText(R.string.subscriptions_channel_button)
                // channelUrl is captured when the listener is set, so the button opens the link
                // read at view creation even if config changes later.
                setOnClickListener { DeviceUtils.openUrl(channelUrl, activity) }
                visibility = View.VISIBLE
            }
            this.requireView().findViewById<View>(AppResources.ViewIds.subscription_channel_info).visibility = View.GONE
        } else {
            this.requireView().findViewById<View>(AppResources.ViewIds.subscription_channel_button).visibility = View.GONE
            this.requireView().findViewById<View>(AppResources.ViewIds.subscription_channel_info).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen reloads both lists; the view already
        // exists by now because onViewCreated comes first.
        loadSubscriptions()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the available grid is refreshed, because the user list uses a plain linear layout.
        this.requireView().findViewById<GridRecyclerView>(AppResources.ViewIds.subscriptions_available_recyclerView).refreshSpanLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Loading Subscriptions
     */
    fun loadSubscriptions() {
        // Mostrar loading
        this.requireView().findViewById<NestedScrollView>(AppResources.ViewIds.subscription_area_container).visibility = View.GONE
        // Hidden container plus visible loader is the loading state, which applyState or
        // showErrors reverses once the chain finishes.
        this.requireView().findViewById<LoadingView>(AppResources.ViewIds.loading_subscriptions).visibility = View.VISIBLE

        fetchUserRights()
    }

    /**
     * UserRights obtenidos del cache
     */
    private fun fetchUserRights() {
        // Each branch removes this callback after its first result, so later cache updates do not
        // re-run requestSubscriptions for this load. Each call to loadSubscriptions registers a
        // new callback.
        UserRightsCache.loadUserRights(activity, object : UserRightsCallback{
            override fun onRightsUpdated(userRights: List<UserRight>, userSubscriptions: List<Subscription>) {
                // Despite its label, the log prints the subscriptions list, not the rights.
                Log.d(tag, "[getUserRights.onGvpRequestSuccess] userRights[${userSubscriptions}]")
                UserRightsCache.removeListener(this)
                // Only userSubscriptions goes on to the next stage; the userRights list is not
                // passed on.
                requestSubscriptions(this@SubscriptionsFragment, userSubscriptions)
            }

            override fun onRightsLoadFailed() {
                UserRightsCache.removeListener(this)
                showErrors(this@SubscriptionsFragment)
            }
        })
    }
}
