/*
 * Shows a full-screen dialog for one download: its title, duration, size, progress ring, state
 * icon and a list of actions. newInstance packs the item into arguments, and onViewCreated reads
 * them back, binds the views, builds the actions and starts a staggered entry animation. Tapping
 * an action in CoverAdapter calls onActionSelected, which maps the label to a TrackChoice,
 * dismisses the dialog and reports to the target fragment's CoverCallback. The back key, the back
 * button and an upward scroll all close through goBack. While the dialog is open, the owner
 * refreshes progress, icon and actions through updateState.
 */
package com.melvero.mca.go.d2p

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.data.download2.TrackChoice
import com.melvero.mca.go.data.download2.buildActions
import com.melvero.mca.go.data.download2.isActive
import com.melvero.mca.go.data.download2.setStateIcon
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.go.utils.ScrollGestureListener
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.type.MovieType
import java.util.zip.DataFormatException
import kotlinx.android.synthetic.main.widget_mydownloads_cover.*
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get

class CoverDialogFragment : DialogFragment(), CoverDialogView, CoverActionListener, KoinComponent {

  companion object {

    private const val KEY_ITEM_ID = "key:item_id"
    private const val KEY_MY_DOWNLOADS = "key:my_downloads"
    private const val KEY_ITEM_TITLE = "key:item_title"
    private const val KEY_ITEM_EPISODE = "key:item_episode"
    private const val KEY_ITEM_SEASON = "key:item_season"
    private const val KEY_ITEM_DURATION = "key:item_duration"
    private const val KEY_ITEM_SIZE = "key:item_size"
    private const val KEY_ITEM_PROGRESS = "key:item_progress"
    private const val KEY_ITEM_STATE = "key:item_state"
    private const val KEY_ITEM_LICENSE = "key:item_license"

    private val TAG = CoverDialogFragment::class.java.simpleName

    /**
     * Dismisses first, then tells the callback. This needs onViewCreated to have run, because
     * callback is lateinit and an earlier call throws.
     */
    fun goBack(fragment: CoverDialogFragment) = with(fragment) {
      dismiss()
      callback.onClosed()
    }

    /**
     * Season and episode are stored only for non-movies, and size, progress, state and licence
     * only when downloadInfo is non-null. Missing keys later fall back to defaults such as
     * "UNKNOWN" state, progress 0 and licence false.
     */
    fun newInstance(item: ContentItem, myDownloads: Boolean): CoverDialogFragment = CoverDialogFragment().apply {
      arguments = Bundle().apply {
        putLong(KEY_ITEM_ID, item.id)
        putBoolean(KEY_MY_DOWNLOADS, myDownloads)
        putString(KEY_ITEM_TITLE, item.title)
        if (item.type != MovieType.MOVIE) {
          putString(KEY_ITEM_EPISODE, item.episode.toString())
          putString(KEY_ITEM_SEASON, item.season.toString())
        }
        putInt(KEY_ITEM_DURATION, item.duration)
        item.downloadInfo()?.apply {
          putDouble(KEY_ITEM_SIZE, size)
          putInt(KEY_ITEM_PROGRESS, progressUpdating)
          putString(KEY_ITEM_STATE, state)
          // The licence flag is true when the licence date is already in the past.
          putBoolean(KEY_ITEM_LICENSE, DateUtils.isBeforeNow(licenceDate))
        }
      }
    }
  }

  private lateinit var callback: CoverCallback

  private lateinit var mAdapter: CoverAdapter

  private val animatedViews: MutableList<View> = mutableListOf()

  /**
   * Last state passed to showActions. updateState compares against it so the icon is redrawn only
   * when the state changes.
   */
  private var currentState: String? = null

  /**
   * Returns an empty string when the fragment was shown without a tag.
   */
  override fun getCoverTag(): String = tag.orEmpty()

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
    setOnKeyListener(object : DialogInterface.OnKeyListener {
      override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {

        if (KeyEvent.KEYCODE_BACK == keyCode && event?.action == KeyEvent.ACTION_UP) {
          goBack(this@CoverDialogFragment)
        }

        // Every back key event, down and up, is consumed so the default cancel never runs. goBack
        // fires only on ACTION_UP, so one press closes once.
        return KeyEvent.KEYCODE_BACK == keyCode
      }
    })
    window?.requestFeature(Window.FEATURE_NO_TITLE)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
      inflater.inflate(R.layout.widget_mydownloads_cover, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Outside taps no longer dismiss. Closing goes through goBack, so onClosed is always reported.
    isCancelable = false

    // The fragment that opens this dialog must be set as its target and implement CoverCallback,
    // or opening fails here.
    callback = targetFragment as? CoverCallback
      ?: throw ClassCastException("The targetFragment must implements CoverViewListener")

    mAdapter = CoverAdapter(this)

    val gestureDetector = GestureDetector(
        context,
        ScrollGestureListener(onScrollUp = { goBack(this) }))

    with(download_action_list) {
      layoutManager = LinearLayoutManager(context)
      adapter = mAdapter
      addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
        // Returning the detector's result lets an upward scroll that starts over the action list
        // be intercepted and close the dialog.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = gestureDetector.onTouchEvent(e)
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
      })
    }

    view.setOnTouchListener(CoverTouchListener(gestureDetector))

    //construccion del titulo
    with(text_title_mydownloads) {

      text = arguments?.run {
        // Both keys exist only for non-movie items, which then get the formatted
        // season/episode/title string. Other items show the bare title.
        if (containsKey(CoverDialogFragment.KEY_ITEM_SEASON) && containsKey(CoverDialogFragment.KEY_ITEM_EPISODE))
          this@CoverDialogFragment.context?.resources?.getString(
              R.string.downloads_serie_title,
              getString(CoverDialogFragment.KEY_ITEM_SEASON),
              getString(CoverDialogFragment.KEY_ITEM_EPISODE),
              getString(CoverDialogFragment.KEY_ITEM_TITLE))
        else getString(CoverDialogFragment.KEY_ITEM_TITLE)
      }
      animatedViews += this
    }

    download_back.setOnClickListener {
      goBack(this)
    }

    arguments?.run {
      // Items without download info get the "UNKNOWN" state.
      val state = getString(CoverDialogFragment.KEY_ITEM_STATE) ?: "UNKNOWN"
      var stateIconSizeRes = R.dimen.downloads_progress_big

      with(download_circular_progress_options) {

        val lincencedContent = arguments?.getBoolean(CoverDialogFragment.KEY_ITEM_LICENSE, false)?: false

        // With a past licence date, only a FAILED icon is shown and the progress ring is hidden.
        // Duration and size are not filled, and their container is left out of the animation.
        if (lincencedContent) {

          with(image_download_episode) {
            setStateIcon(this, "FAILED", R.dimen.downloads_progress_big)
          }
          ViewUtils.setVisibleFlag(this, false)
        } else {

          with(text_duration_mydownloads) {
            setMinutesText(getInt(CoverDialogFragment.KEY_ITEM_DURATION))
          }

          with(text_size_mydownloads) {
            setSizeText(getDouble(CoverDialogFragment.KEY_ITEM_SIZE))
          }
          animatedViews += with(constraint_duration_and_size) {
            this
          }

          progress = getInt(CoverDialogFragment.KEY_ITEM_PROGRESS, 0)

          // An active state shows the progress ring and switches the icon to the
          // downloads_image_big dimension. Otherwise the ring is hidden.
          val visibilityProgressFlag = isActive(state)

          if (visibilityProgressFlag) {
            stateIconSizeRes = R.dimen.downloads_image_big
          }

          with(image_download_episode) {
            setStateIcon(this, state, stateIconSizeRes)
          }
          ViewUtils.setVisibleFlag(this, visibilityProgressFlag)
        }
      }

      animatedViews += progress_container

      // Builds the action rows before the animation so the list appears already filled.
      showActions(state, arguments?.getBoolean(CoverDialogFragment.KEY_MY_DOWNLOADS, false) ?: false)
      animateViews()
    }
  }

  /**
   * Stretches the dialog window to match the parent in both directions on every resume, before the
   * base class resumes.
   */
  override fun onResume() {
    dialog?.window?.apply {
      attributes = attributes?.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
      }
    }
    super.onResume()
  }

  private fun animateViews() {

    // Animated in this order: title, the duration/size block when shown, the progress container,
    // the action list, then the back button.
    val views = animatedViews +
        download_action_list +
        download_back

    val zeroDelay = listOf(400L)
    // One extra leading entry makes delays one longer than views, with every entry 400. Five views
    // give six delays.
    val delays = zeroDelay + views.map { 400L }

    ViewAnimationUtils2.animateStaggered(views, 300, delays)
  }

  /**
   * Clears any running animation on the progress ring on the UI thread before dismissing. With no
   * activity, nothing is cleared. The null check covers the view already being gone.
   */
  override fun dismiss() {
    activity?.runOnUiThread(object : Runnable {
      override fun run() {
        with(download_circular_progress_options) {
          this?.clearAnimation()
        }
      }
    })
    super.dismiss()
  }

  /**
   * Called on an open dialog. The ring's animation is cleared, its visibility and progress are
   * updated, and the action list is always rebuilt.
   */
  override fun updateState(state: String, progressInPerCent: Int, myDownloads: Boolean) {

    val visibilityProgressFlag = isActive(state)

    with(download_circular_progress_options) {
      this?.apply {
        clearAnimation()
        ViewUtils.setVisibleFlag(this, visibilityProgressFlag)
        progress = progressInPerCent
      }
    }

    // The icon is redrawn only on a state change, using the same size rule as onViewCreated.
    if (state != currentState) {
      with(image_download_episode) {
        this?.apply {
          setStateIcon(this, state, if (visibilityProgressFlag) R.dimen.downloads_image_big else R.dimen.downloads_progress_big)
        }
      }
    }
    showActions(state, myDownloads)
  }

  override fun onActionSelected(action: String) {

    arguments?.apply {
      //Get the argument
      val id = getLong(CoverDialogFragment.KEY_ITEM_ID)

      // Labels are matched against the same string resources that buildActions produces. Any other
      // label throws DataFormatException.
      val actionChoice = when (action) {
        getString(R.string.downloads_pause) -> TrackChoice.DefaultChoice
        getString(R.string.downloads_resume) -> TrackChoice.HighestChoice
        getString(R.string.downloads_delete) -> TrackChoice.EnabledChoice
        getString(R.string.downloads_play) -> TrackChoice.LowestChoice
        getString(R.string.downloads_renew) -> TrackChoice.ForcedChoice
        getString(R.string.downloads_retry) -> TrackChoice.HiddenChoice
        getString(R.string.downloads_goto) -> TrackChoice.AutoChoice
        getString(R.string.downloads_goto_detail) -> TrackChoice.DisabledChoice
        else -> throw DataFormatException("Unknown action")
      }

      // The dialog is dismissed before the callback, so the owner acts after it has closed.
      dismiss()
      callback.onItemAction(id, actionChoice)
    }
  }

  private fun showActions(state: String, myDownloads: Boolean) {

    // When the fragment is detached, nothing happens and currentState stays unchanged.
    context?.let { ctx ->

      currentState = state

      //Aditional parameters
      val isOnline = NetworkUtils.isNetworkConnected(ctx)
      val dtcpForced = GvpConfigManager.isFlagSet()
      val arguments = arguments
      val lincencedContent = arguments?.getBoolean(CoverDialogFragment.KEY_ITEM_LICENSE, false) ?: false
      // Whether playback is possible comes from the DownloadCallbacks that Koin resolves through
      // getKoin.
      val canPlay = get<DownloadCallbacks>().isReady

      // Renew, retry and resume need the network (isReachable); in My downloads (buildActions'
      // isOnline) the cover leads to the detail, elsewhere to the downloads.
      val actions = buildActions(ctx, state, isOnline, dtcpForced, myDownloads, lincencedContent, canPlay)
      mAdapter.setItems(actions)
    }
  }

  /**
   * Resolves dependencies from the global Koin context.
   */
  override fun getKoin(): Koin = GlobalContext.get().koin

  override fun onDestroyView() {
    super.onDestroyView()

  }

  /**
   * Sends touches on the dialog's root view to the same detector, so an upward scroll anywhere on
   * the background also closes it.
   */
  private class CoverTouchListener(val detector: GestureDetector) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent) = detector.onTouchEvent(event)
  }
}
