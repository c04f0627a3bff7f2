/*
 * Shows downloaded content in a list and keeps it in step with the download manager. On resume it
 * loads every item from DownloadManager, then listens on EventBus for single-item and full-list
 * updates until pause. Each update refreshes the adapter and the open options cover when its tag
 * matches the item, and switches between the list and a no-content view. Taps and cover actions go
 * to DownloadManager, the player or the product page. The cover is held in blackCoverDialog, which
 * is cleared on close or on any action, so this fragment opens at most one at a time.
 */
package com.melvero.mca.go.d2p

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.SimpleItemAnimator
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.settings.MyTvSection
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.adapter.cover.CoverAdapter
import com.melvero.mca.go.common.adapter.cover.CoverAdapterListener
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog.BaseFragment
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.router.PlaybackRouter
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.actions.PlayerActions
import com.melvero.mca.go.data.download.DownloadManager
import com.melvero.mca.go.data.download2.DownloadState
import com.melvero.mca.go.data.download2.TrackChoice
import com.melvero.mca.go.mycontents.finishedrecordings.TypeProvider
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.type.MediaType
import java.util.WeakHashMap
import kotlinx.android.synthetic.main.fragment_d2p.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class D2PDownloadsFragment : BaseFragment(), CoverAdapterListener, CoverCallback, TypeProvider,
    KoinComponent {


    /**
     * Injected through Koin; every load, retry, stop, remove and select goes through this one
     * instance.
     */
    private val downloadManager: DownloadManager by inject()

    private lateinit var downloadsAdapter: CoverAdapter
    /**
     * Non-null only while an options cover opened by openBlackCover is showing; incoming updates
     * are forwarded to it.
     */
    private var blackCoverDialog: CoverDialogView? = null

    /**
     * Holds the result of NetworkUtils.isNetworkConnected, read again in onViewCreated and
     * filterValidTags; it feeds isStickyFooterEnabled.
     */
    private var isTablet = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_d2p, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before the adapter and list read isStickyFooterEnabled just below.
        isTablet = NetworkUtils.isNetworkConnected(context)

        downloadsAdapter = CoverAdapter(requireContext(), Breadcrumb(), this)
        list_download_items.run {
            setStickyFooterEnabled(isStickyFooterEnabled())
            adapter = downloadsAdapter
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    override fun onResume() {
        super.onResume()

        // The full list is loaded before registering, so the screen starts from the current state
        // and later events only adjust it.
        receiveD2PItems(downloadManager.getAll())

        // The isRegistered check keeps a second onResume from registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering on pause stops events from reaching views while the fragment is not in the
        // foreground.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the list's span layout for the new configuration, such as a rotation.
        list_download_items.refreshSpanLayout()
    }

    /**
     * Handles one changed item on the main thread, in posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun receiveD2PItem(item: ContentItem) {
        downloadsAdapter.updateItem(item)

        blackCoverDialog?.let { coverDialog ->
            if (coverDialog.getCoverTag() == item.id.toString()) {
                item.downloadInfo?.let { info ->
                    coverDialog.updateState(info.state.orEmpty(), info.progressUpdating, true)
                }
            }
        }

        when {
            // With the sticky footer on, a count of one is treated like an empty list: for
            // example, a count of 1 shows the no-content view, while 3 shows the list. With the
            // footer off, any nonzero count shows the list and zero shows the no-content view.
            isStickyFooterEnabled() && downloadsAdapter.itemCount == 1 -> refreshList()
            downloadsAdapter.itemCount != 0 -> showList()
            else -> refreshList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun receiveD2PItems(items: List<ContentItem>) {
        when {
            // An empty list shows the no-content view and dismisses any open cover; otherwise the
            // adapter is rebuilt.
            items.isEmpty() -> refreshList()
            else -> filterValidTags(items)
        }
    }

    override fun onItemSelected(item: ContentItem) {
        val state = item.downloadInfo?.state
        // Download state is compared by its state name, as stored.
        if (state == DownloadState.DownloadedState.stateName) {
            // An expired licence opens the options cover instead of playing
            when {
                item.downloadInfo?.let { DateUtils.isBeforeNow(it.licenceDate) } == true -> onItemRemoved(item)
                else -> playMovie(item)
            }
        } else if (state == DownloadState.FailedState.stateName) {
            // A failed download is queued again by adding the item back to the manager.
            downloadManager.add(item)
        }
    }

    override fun onItemRemoved(item: ContentItem) {
        // Sends a DOWNLOADS_OPTIONS event carrying the item before the cover opens.
        get<EventListener>().onEvent(AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.DOWNLOADS_OPTIONS)
            .setContent(item)
            .build())
        openBlackCover(item)
    }

    override fun onItemDetails(item: ContentItem) {
        get<EventListener>().onEvent(AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.DOWNLOADS_OPTIONS)
            .setContent(item)
            .build())
        openBlackCover(item)
    }

    override fun onItemAction(id: Long, action: TrackChoice) {
        // Cleared first, so the next openBlackCover builds a fresh cover instead of reusing this
        // one.
        blackCoverDialog = null
        when (action) {
            TrackChoice.DefaultChoice -> {
                downloadManager.stop()
            }
            TrackChoice.HighestChoice -> {
                downloadManager.onStop()
            }
            TrackChoice.LowestChoice -> {
                // The item is looked up again in the manager's current list; if no item has the
                // id, nothing plays.
                downloadManager.getAll().find { it.id == id }?.let {  item ->
                    playMovie(item)
                }
            }
            TrackChoice.EnabledChoice -> {
                downloadManager.remove(id)
            }
            TrackChoice.HiddenChoice -> {
                downloadManager.select(id)
            }
            TrackChoice.DisabledChoice -> {
                downloadManager.getAll().find { it.id == id }?.let { item ->
                    val data = WeakHashMap<String, Any>().apply {
                        // The map is filled only when fromType returns a section; otherwise an
                        // empty map is tracked and the product page still opens.
                        MyTvSection.fromType(MyTvType.D2P)?.let {
                            this["SECTION"] = it.name
                            this["CONTENTID"] = item.id.toString()
                            this["CONTENTPRODUCTTYPE"] = item.productType.toString()
                            this["CONTENTNAME"] = item.title
                        }
                    }

                    AnalyticsTracker.trackEvent(activity, PlayerEventType.BROWSE_MYTV_DETAIL, data)
                    ContentActions.showProduct(item.id, Breadcrumb(eventType = PlayerEventType.BROWSE_DETAIL_VOD))
                }
            }
            TrackChoice.ForcedChoice -> {
                downloadManager.deselect(id)
            }
            // "Go to" (the downloads) is offered only outside the downloads, so never here.
            TrackChoice.AutoChoice -> Unit
        }
    }

    override fun onEmptyAction() {
        openActivity()
    }

    override fun onClosed() {
        // Cleared when the cover closes, so a later tap can open a new one.
        blackCoverDialog = null
    }

    override fun getType(): MyTvType = MyTvType.D2P

    private fun filterValidTags(list: List<ContentItem>) {
        // Connectivity is read again before each rebuild, so the footer flag follows the current
        // network state.
        isTablet = NetworkUtils.isNetworkConnected(context)
        downloadsAdapter.run {
            // Clearing before setItems replaces the whole list rather than merging it.
            clearItems()
            setItems(list, isStickyFooterEnabled())
        }
        showList()
        blackCoverDialog?.let { coverDialog ->
            val item = list.firstOrNull { it.id.toString() == coverDialog.getCoverTag() }
            item?.downloadInfo?.let { info ->
                coverDialog.updateState(info.state.orEmpty(), info.progressUpdating, true)
            }
        }
    }

    /**
     * Shows the no-content view with the error image and texts, hides the list and closes any open
     * cover.
     */
    private fun refreshList() {
        widget_mydownloads_nocontent.run { ViewUtils.setVisibleFlag(this, true) }
        imageview_mytv_nocontent.setImageResource(R.drawable.ic_dtp_error)
        text_title_mytv_nocontent.setText(R.string.downloads_nocontent_message_error)
        text_description_mytv_nocontent.setText(R.string.downloads_nocontent_submessage_error)
        setupNoContentButton()
        list_download_items.run { ViewUtils.setVisibleFlag(this, false) }
        dismissBlackCover()
    }

    private fun showList() {
        list_download_items.run { ViewUtils.setVisibleFlag(this, true) }
        widget_mydownloads_nocontent.run { ViewUtils.setVisibleFlag(this, false) }
    }

    /**
     * With the footer on, the button is shown and opens the D2P channel; otherwise it is hidden
     * and its listener removed.
     */
    private fun setupNoContentButton() = if (isStickyFooterEnabled()) button_mytv_nocontent.let {
        it.setText(R.string.downloads_nocontent_button)
        ViewUtils.setVisibleFlag(it, true)
        it.setOnClickListener { openActivity() }
    } else button_mytv_nocontent.let {
        ViewUtils.setVisibleFlag(it, false)
        it.setOnClickListener(null)
    }

    /**
     * True only when connected, the D2P channel id is not -1 and offline mode is off; for example,
     * connected with id 42 and offline off gives true, and id -1 gives false.
     */
    private fun isStickyFooterEnabled(): Boolean = (isTablet && GvpConfigManager.getD2pChannelId() != -1L) &&
            !GvpConfigManager.isOfflineModeEnabled()


    private fun openActivity() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.run { PlaybackRouter.openVodChannel(this, GvpConfigManager.getD2pChannelId()) }
    }

    private fun playMovie(item: ContentItem) = PlayerActions.playContent(item, MediaType.MOVIE, Breadcrumb())

    private fun openBlackCover(item: ContentItem) {
        // Opens a cover only when none is held, so repeated taps do not stack dialogs.
        if (blackCoverDialog == null) {
            val fManager = fragmentManager
            val ft = fManager?.beginTransaction()
            blackCoverDialog = CoverDialogFragment.newInstance(item, true).apply {
                setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation)
                // The request code is the item id converted to Int, which keeps only its low 32
                // bits.
                setTargetFragment(this@D2PDownloadsFragment, item.id.toInt())
                show(ft!!, item.id.toString())
            }
        }
        // Runs whether or not a new cover was opened.
        downloadsAdapter.refreshDownloadStatus()
    }

    private fun dismissBlackCover() {
        // Dismisses and clears the reference together, so updates stop going to a closed cover.
        blackCoverDialog?.let {
            it.dismiss()
            blackCoverDialog = null
        }
    }

    companion object {
        private val TAG = D2PDownloadsFragment::class.java.simpleName
    }

}
