/*
 * Feeds a RecyclerView of detail-screen buttons from an ordered list of ButtonAction values and
 * forwards every click or selection to the DetailButtonsCallbacks presenter. The caller fills
 * seasonNumber, episodeNumber, isMovie, priceItems, subscription names and optionally a download
 * through setContent, then calls updateActions, which replaces the list and redraws every row.
 * getItemViewType maps each action to a layout, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder sets text, listeners, primary styling and margins. The inner holders and
 * listeners read the adapter's presenter and content directly, and refreshPlayItem redraws only
 * the play row when the download changes.
 */
package com.melvero.mca.go.detail.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout
import com.melvero.mca.go.common.widgets.layouts.DoubleButtonLayout
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.data.download2.isCancelled
import com.melvero.mca.go.data.download2.isQueued
import com.melvero.mca.go.h.listeners.DetailButtonsCallbacks
import com.melvero.mca.go.h.listeners.UpdateListener
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import org.koin.core.KoinComponent

class DetailButtonsAdapter (
        private val presenter: DetailButtonsCallbacks): RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    companion object {
        @Suppress("unused")
        @JvmStatic private val TAG = DetailButtonsAdapter::class.java.simpleName
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; only the
     * fact that they differ from each other matters.
     */
    private val VIEW_TYPE_NORMAL = 0
    private val VIEW_TYPE_RENT_SPINNER = 1
    private val VIEW_TYPE_RENT = 2
    private val VIEW_TYPE_SUBSCRIPTION = 3
    private val VIEW_TYPE_DOUBLE_PLAY = 4

    /**
     * Read only at bind time for the episode play text, so a new value shows only after the play
     * row is rebound.
     */
    var seasonNumber = 0
    var episodeNumber = 0
    /**
     * Download backing the double play button; written by setContent and refreshPlayItem, read
     * when binding that row and by SecondaryRentClickListener.
     */
    private var content: DownloadItemInfo? = null
    /**
     * Set by setContent and never cleared here; once true, every PLAY_VOD row is drawn as the
     * double play button instead of a single button.
     */
    private var hasContent = false
    private val buttonPaddingRes = R.dimen.padding_button_detail
    /**
     * Resolved once at construction from the Context held by Koin, so Koin must be started before
     * this adapter is created.
     */
    private val isTablet: Boolean = DeviceUtils.isTablet(getKoin().get<Context>())
    /**
     * Row source: RecyclerView position N shows actions[N], and getItemCount is its size.
     */
    private val actions = ArrayList<ButtonAction>()
    private val subscriptionNames = ArrayList<String>()
    /**
     * Public and mutable; a movie RENT row reads element 0 and the spinner lists all elements, so
     * it must hold at least one item before such a row binds.
     */
    val priceItems = ArrayList<PriceItem>()
    var isMovie = true
    /**
     * Replaced on every updateActions call and passed to the double layout's play text.
     */
    private var playbackState: Send2TVInfo = Send2TVInfo()

    /**
     * TvodButtonViewHolder and SubscriptionButtonViewHolder extend SingleButtonViewHolder, so they
     * differ only in the inflated layout and are bound by the single-button branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                VIEW_TYPE_DOUBLE_PLAY -> buildDoublePlayHolder(parent)
                VIEW_TYPE_RENT_SPINNER -> buildSpinnerViewHolder(parent)
                VIEW_TYPE_RENT -> buildTvodViewHolder(parent)
                VIEW_TYPE_SUBSCRIPTION -> buildSubscriptionViewHolder(parent)
                else -> buildSingleButtonViewHolder(parent)
            }

    private fun buildSpinnerViewHolder(parent: ViewGroup): SpinnerViewHolder {
        return SpinnerViewHolder(ViewUtils.inflateLayout(parent, R.layout.item_detail_spinner))
    }

    private fun buildTvodViewHolder(parent: ViewGroup): TvodButtonViewHolder {
        return TvodButtonViewHolder(ViewUtils.inflateLayout(parent, R.layout.item_detail_tvod_button))
    }

    private fun buildSubscriptionViewHolder(parent: ViewGroup): SubscriptionButtonViewHolder {
        return SubscriptionButtonViewHolder(ViewUtils.inflateLayout(parent, R.layout.item_detail_subscription_button))
    }

    private fun buildSingleButtonViewHolder(parent: ViewGroup): SingleButtonViewHolder {
        return SingleButtonViewHolder(ViewUtils.inflateLayout(parent, R.layout.item_detail_button))
    }

    private fun buildDoublePlayHolder(parent: ViewGroup): DoubleButtonViewHolder {
        return DoubleButtonViewHolder(ViewUtils.inflateLayout(parent, R.layout.item_detail_play_button))
    }

    /**
     * Dispatches on holder class rather than view type; TVOD and subscription holders match the
     * SingleButtonViewHolder branch through inheritance.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SingleButtonViewHolder -> {
                val action = actions[position]
                // RENT_SPINNER never arrives here because getItemViewType always gives it the
                // spinner holder; it and any unhandled action leave the button untouched.
                when (action) {
                    ButtonAction.SHARE -> {
                        holder.buttonLayout.setShareText()
                        holder.buttonLayout.setOnClickListener(holder.ShareClickListener())
                    }
                    ButtonAction.PLAY_VOD -> {
                        if (isMovie) {
                            holder.buttonLayout.setMoviePlayText()
                        } else {
                            // Uses the season and episode numbers as they stand at this bind.
                            holder.buttonLayout.setEpisodePlayText(seasonNumber, episodeNumber)
                        }
                        holder.buttonLayout.setOnClickListener(holder.PlayVodClickListener())
                    }
                    ButtonAction.PLAY_TRAILER -> {
                        holder.buttonLayout.setTrailerText()
                        holder.buttonLayout.setOnClickListener(holder.PlayTrailerClickListener())
                    }
                    ButtonAction.EXTERNAL_CATCHUP -> {
                        holder.buttonLayout.setExternalCatchupText()
                        holder.buttonLayout.setOnClickListener(holder.ExternalCatchupClickListener())
                    }
                    ButtonAction.ADD_TO_MY_LIST -> {
                        holder.buttonLayout.setAddToMyListText()
                        holder.buttonLayout.setOnClickListener(holder.AddToMyListClickListener())
                    }
                    ButtonAction.REMOVE_FROM_MY_LIST -> {
                        holder.buttonLayout.setRemoveFromMyListText()
                        holder.buttonLayout.setOnClickListener(holder.RemoveFromMyListClickListener())
                    }
                    ButtonAction.FOLLOW -> {
                        holder.buttonLayout.setFollowText()
                        holder.buttonLayout.setOnClickListener(holder.FollowClickListener())
                    }
                    ButtonAction.UNFOLLOW -> {
                        holder.buttonLayout.setText(R.string.unfollow)
                        holder.buttonLayout.setOnClickListener(holder.UnfollowClickListener())
                    }
                    ButtonAction.SUBSCRIPTION -> {
                        // setSubscriptionNames does not notify the adapter, so changed names
                        // appear here only on the next bind.
                        holder.buttonLayout.setSubscriptionButton(subscriptionNames)
                        holder.buttonLayout.setOnClickListener(holder.SubscriptionClickListener())
                    }
                    ButtonAction.AMAZON -> {
                        holder.buttonLayout.setAmazonText()
                        holder.buttonLayout.setOnClickListener(holder.AmazonClickListener())
                    }
                    ButtonAction.RENT -> {
                        if (!isMovie) {
                            holder.buttonLayout.setEpisodeRentText()
                            holder.buttonLayout.setOnClickListener(holder.RentEpisodeClickListener())
                        } else {
                            // Movies rent at the first price. An empty priceItems throws
                            // IndexOutOfBoundsException. The chosen item is captured in the
                            // listener, so later changes to the list do not alter what a click
                            // sends.
                            val priceItem = priceItems[0]
                            holder.buttonLayout.setMovieRentText(priceItem)
                            holder.buttonLayout.setOnClickListener(holder.RentMovieClickListener(priceItem))
                        }
                    }
                    else -> {
                    }
                }
                // Assigned on every bind because holders are recycled. Only the first row can be
                // primary, and only for a primary action: SHARE at position 0 and RENT at position
                // 1 both stay non-primary.
                holder.buttonLayout.isPrimaryButton = position == 0 && ButtonAction.isPrimaryAction(action)
                // Re-enables a button that the my-list or follow listeners disabled on click; a
                // rebind, such as the one updateActions triggers, is what brings it back.
                holder.buttonLayout.isEnabled = true
                if (isTablet) {
                    ViewUtils.setRightTopMargin(holder.buttonLayout, buttonPaddingRes)
                }
            }
            is DoubleButtonViewHolder -> {
                if (isMovie) {
                    holder.doubleButtonLayout.setMoviePlayText(playbackState)
                } else {
                    holder.doubleButtonLayout.setEpisodePlayText(seasonNumber, episodeNumber, playbackState)
                }
                holder.doubleButtonLayout.setMainClickListener(holder.MainClickListener())
                // Passes the current content, which is null when setContent has not run.
                with(holder.doubleButtonLayout) {
                    bindContent(content)
                }
                // A download that exists and is not cancelled gets the rent listener, which also
                // ignores taps while the download is queued; no download or a cancelled one gets
                // the plain secondary listener.
                if(content!=null && !isCancelled(content!!.state)) {
                    holder.doubleButtonLayout.setSecondClickListener(holder.SecondaryRentClickListener())
                }else{
                    holder.doubleButtonLayout.setSecondClickListener(holder.SecondaryClickListener())
                }
                // No action check is needed here, since this holder is only created for PLAY_VOD.
                holder.doubleButtonLayout.setPrimaryButton(position == 0)
                holder.doubleButtonLayout.isEnabled = true
                // Unlike the single-button and spinner rows, this margin is set on phones as well
                // as tablets.
                holder.doubleButtonLayout.setMargin(buttonPaddingRes)
            }
            is SpinnerViewHolder -> {
                // A new SpinnerPriceAdapter is built on every bind over the shared priceItems
                // list.
                val spinnerAdapter = SpinnerPriceAdapter(holder.spinner.context, priceItems)
                holder.spinner.adapter = spinnerAdapter
                // Resets to the first entry without animation before the listener is attached; the
                // listener also ignores position 0, so neither this reset nor the initial
                // selection starts a rental.
                holder.spinner.setSelection(0, false)
                // Set before the item listener so that touching the spinner reaches the presenter
                // even when no new item is chosen.
                holder.spinner.setOnTouchListener(holder.SpinnerTouchListener())
                holder.spinner.onItemSelectedListener = holder.SpinnerItemSelectedListener(spinnerAdapter)
                if (isTablet) {
                    ViewUtils.setRightTopMargin(holder.spinner, buttonPaddingRes)
                }
            }
            else -> {
            }
        }
    }

    /**
     * PLAY_VOD becomes the double button only after setContent. For example, actions [PLAY_VOD,
     * SHARE] give types [4, 0] with content and [0, 0] without.
     */
    override fun getItemViewType(position: Int): Int =
        when {
            actions[position] == ButtonAction.PLAY_VOD && hasContent -> VIEW_TYPE_DOUBLE_PLAY
            actions[position] == ButtonAction.RENT_SPINNER -> VIEW_TYPE_RENT_SPINNER
            actions[position] == ButtonAction.RENT -> VIEW_TYPE_RENT
            actions[position] == ButtonAction.SUBSCRIPTION -> VIEW_TYPE_SUBSCRIPTION
            else -> VIEW_TYPE_NORMAL
        }

    override fun getItemCount() = actions.size

    /**
     * Copies the names into the adapter's own list and does not notify the adapter.
     */
    fun setSubscriptionNames(names: List<String>) {
        subscriptionNames.clear()
        subscriptionNames.addAll(names)
    }

    /**
     * Only records the download. The caller must follow with updateActions or refreshPlayItem to
     * redraw, and from then on PLAY_VOD rows use the double layout.
     */
    fun setContent(download: DownloadItemInfo) {
        hasContent = true;
        content = download
    }

    /**
     * Replaces the actions and playback state, redraws every row, and then reports the new row
     * count to the listener.
     */
    fun updateActions(actions: List<ButtonAction>, playbackState: Send2TVInfo, listener: UpdateListener) {
        this.actions.clear()
        this.actions.addAll(actions)
        this.playbackState = playbackState

        notifyDataSetChanged()
        listener.onUpdate(this.actions.size)
    }

    /**
     * Does nothing before setContent. Otherwise it stores the download and redraws only the first
     * PLAY_VOD row; for example, [SHARE, PLAY_VOD] calls notifyItemChanged(1). With no PLAY_VOD
     * the content still updates but nothing redraws.
     */
    fun refreshPlayItem(download: DownloadItemInfo) {
        if (!hasContent) return
        content = download
        val index = actions.indexOfFirst { it == ButtonAction.PLAY_VOD }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * Open so the TVOD and subscription holders reuse its binding; inner so that its listeners can
     * reach the adapter's presenter.
     */
    open inner class SingleButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val buttonLayout: ButtonLayout

        init {
            buttonLayout = itemView.findViewById(R.id.detail_button_layout)
        }

        /**
         * Click listeners are inner classes of the holder, so each is tied to the holder's
         * buttonLayout and to the adapter's presenter.
         */
        inner class ShareClickListener : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onShareClick()
        }

        inner class PlayVodClickListener : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onPlayVodClick()
        }

        inner class PlayTrailerClickListener : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onPlayTrailerClick()
        }

        inner class ExternalCatchupClickListener : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onExternalCatchupClick()
        }

        inner class AddToMyListClickListener : View.OnClickListener {
            /**
             * Disables the button before calling the presenter, so repeated taps do nothing until
             * the row is bound again.
             */
            override fun onClick(v: View?) {
                buttonLayout.isEnabled = false
                presenter.onAddToMyListClick()
            }
        }

        inner class RemoveFromMyListClickListener : View.OnClickListener {
            override fun onClick(view: View?) {
                buttonLayout.isEnabled = false
                presenter.onRemoveFromMyListClick()
            }
        }

        inner class FollowClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                buttonLayout.isEnabled = false
                presenter.onFollowClick()
            }
        }

        inner class UnfollowClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                buttonLayout.isEnabled = false
                presenter.onUnfollowClick()
            }
        }

        inner class SubscriptionClickListener : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onSubscriptionClick()
        }

        inner class AmazonClickListener : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onAmazonClick()
        }

        inner class RentEpisodeClickListener : View.OnClickListener {
            override fun onClick(view: View?) = presenter.onRentEpisodeClick()
        }

        /**
         * Keeps the price chosen at bind time and sends that item on click.
         */
        inner class RentMovieClickListener(private val priceItem: PriceItem) : View.OnClickListener {
            override fun onClick(v: View?) = presenter.onRentMovieClick(priceItem)
        }
    }

    /**
     * Only the layout differs; onBindViewHolder treats it as a single button.
     */
    inner class TvodButtonViewHolder(itemView: View):
        SingleButtonViewHolder(itemView)

    inner class SubscriptionButtonViewHolder(itemView: View):
            SingleButtonViewHolder(itemView)

    /**
     * Holds the two-part play button, whose main part plays and whose second part calls a
     * secondary presenter action.
     */
    inner class DoubleButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doubleButtonLayout: DoubleButtonLayout

        init {
            doubleButtonLayout = itemView.findViewById(R.id.double_detail_button_layout)
        }

        inner class SecondaryRentClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the adapter's current content at tap time, not the content seen at bind;
                // the tap is ignored while that download is queued.
                if(!isQueued(content!!.state)) {
                    presenter.onSecondaryRentClick()
                }
            }
        }

        inner class SecondaryClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.onSecondaryClick()
            }
        }

        inner class MainClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.onPlayVodClick()
            }
        }
    }

    /**
     * Holds the price spinner used for the RENT_SPINNER action.
     */
    inner class SpinnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val spinner: Spinner = itemView.findViewById(R.id.detail_spinner)

        /**
         * Tells the presenter when a finger lifts; returning false lets the spinner still handle
         * the touch and open its dropdown.
         */
        inner class SpinnerTouchListener : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                event?.let {
                    if (it.action == MotionEvent.ACTION_UP) {
                        presenter.onSpinnerTouched()
                    }
                }

                return false
            }
        }

        inner class SpinnerItemSelectedListener(private val spinnerAdapter: SpinnerPriceAdapter) : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 never starts a rental, and this includes the selection made at bind.
                if (position == 0) {
                    return
                }

                // Records the choice in the spinner adapter, then rents the selected price through
                // the same presenter call as the movie rent button.
                spinnerAdapter.selectedPosition = position
                val priceItem = spinnerAdapter.getItem(position)
                presenter.onRentMovieClick(priceItem)
            }

            /**
             * Required by the interface; nothing needs to happen when the selection is cleared.
             */
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
