/*
 * Interprets stored download state strings: predicates test a string against DownloadState names,
 * and the UI helpers turn a state into an icon or a list of action labels. setStateIcon and
 * buildActions both rely on these predicates, so adding a state means updating iconForState, which
 * throws on unrecognised strings.
 */
package com.melvero.mca.go.data.download2

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import cl.movistarplay.R
import com.melvero.mca.go.data.download2.DownloadState.CancelledState
import com.melvero.mca.go.data.download2.DownloadState.DownloadedState
import com.melvero.mca.go.data.download2.DownloadState.DownloadingState
import com.melvero.mca.go.data.download2.DownloadState.FailedState
import com.melvero.mca.go.data.download2.DownloadState.PausedByGeoState
import com.melvero.mca.go.data.download2.DownloadState.PausedByNetState
import com.melvero.mca.go.data.download2.DownloadState.PausedByUserState
import com.melvero.mca.go.data.download2.DownloadState.QueuedState
import com.melvero.mca.go.data.download2.DownloadState.UnknownState
import com.melvero.mca.go.data.download2.DownloadState.WaitingState
import com.melvero.mca.go.utils.ViewUtils
import java.util.zip.DataFormatException

/**
 * Each predicate puts the constant first, so a null or unrecognised state simply gives false.
 */
fun isQueued(state: String?) = QueuedState.stateName == state
fun isWaiting(state: String?) = WaitingState.stateName == state
fun isDownloading(state: String?) = DownloadingState.stateName == state
fun isPaused(state: String?) = isPausedByUser(state) || isPausedByNet(state) || isPausedByGeo(state)
fun isPausedByUser(state: String?) = PausedByUserState.stateName == state
fun isPausedByNet(state: String?) = PausedByNetState.stateName == state
fun isPausedByGeo(state: String?) = PausedByGeoState.stateName == state
fun isDownloaded(state: String?) = DownloadedState.stateName == state
fun isCancelled(state: String?) = CancelledState.stateName == state
fun isFailed(state: String?) = FailedState.stateName == state
fun isUnknown(state: String?) = UnknownState.stateName == state

/**
 * Also true for null and unrecognised strings, since only DOWNLOADED, FAILED and CANCEL count as
 * finished.
 */
fun isNotFinished(state: String?) = !isFinished(state)
private fun isFinished(state: String?) = isDownloaded(state) || isFailed(state) || isCancelled(state)
/**
 * Null, FAILED, CANCEL and UNKNOWN are inactive; every other string, DOWNLOADED and unrecognised
 * ones included, counts as active.
 */
fun isActive(state: String?) = state != null && state != FailedState.stateName && state != CancelledState.stateName && state != UnknownState.stateName

/**
 * While downloading, the animation is started only if it is not already running, so repeated calls
 * during progress updates don't restart it. Other states stop it and show a static icon.
 */
fun setStateIcon(stateIcon: ImageView, state: String?, @DimenRes sizeRes: Int) {
      if (isDownloading(state)) {
            if (!ViewUtils.isAnimationRunning(stateIcon)) {
                  stateIcon.setImageResource(0)
                  ViewUtils.setSizeFromDimen(stateIcon, sizeRes)
                  ViewUtils.startAnimation(stateIcon)
            }
      } else {
            ViewUtils.stopAnimation(stateIcon)
            stateIcon.setImageResource(iconForState(state))
            ViewUtils.setSizeFromDimen(stateIcon, sizeRes)
      }
}

/**
 * Builds the action labels in display order: at most one state action, then delete, then at most
 * one navigation action. For example, a DOWNLOADED item with loggedIn false and isOnline false
 * gives play, delete, goto.
 */
fun buildActions(context: Context, state: String?, isReachable: Boolean, hideActions: Boolean, isOnline: Boolean, loggedIn: Boolean, isDownloading: Boolean): List<String> {
      val actionList = mutableListOf<String>()
      when {
            // Finished states win over the isDownloading flag. A cancelled item gets no state
            // action here.
            isFinished(state) -> {
                  when {
                        isDownloaded(state) -> {
                              if (loggedIn) {
                                    if (isReachable && !hideActions)
                                          actionList.add(context.getString(R.string.downloads_renew))
                              } else
                                    actionList.add(context.getString(R.string.downloads_play))
                        }
                        isFailed(state) -> if (isReachable && !hideActions)
                              if (loggedIn)
                                    actionList.add(context.getString(R.string.downloads_renew))
                              else
                                    actionList.add(context.getString(R.string.downloads_retry))
                  }
            }

            isDownloading -> actionList.add(context.getString(R.string.downloads_pause))

            // Resume is offered only for a paused state when the item is reachable and actions
            // aren't hidden.
            isReachable && !hideActions //is not downloading && is not finished
                  && isPaused(state) -> actionList.add(context.getString(R.string.downloads_resume))
      }

      actionList.add(context.getString(R.string.downloads_delete))

      // Offline always gets the goto label. Online gets the detail link only when reachable and
      // not hidden.
      if (!isOnline)
            actionList.add(context.getString(R.string.downloads_goto))
      else if (isReachable && !hideActions)
            actionList.add(context.getString(R.string.downloads_goto_detail))

      return actionList
}

@DrawableRes
private fun iconForState(state: String?): Int = when {
      state == null -> R.drawable.ic_d2p_arrow_1
      isWaiting(state) -> R.drawable.ic_d2p_arrow_2
      isQueued(state) -> R.drawable.ic_d2p_arrow_2
      isDownloading(state) -> R.drawable.ic_d2p_arrow_2
      isPaused(state) -> R.drawable.ic_d2p_pause
      isDownloaded(state) -> R.drawable.ic_d2p_tick
      isFailed(state) -> R.drawable.ic_d2p_alert
      isCancelled(state) -> R.drawable.ic_d2p_arrow_1
      isUnknown(state) -> R.drawable.ic_d2p_arrow_1
      else -> throw DataFormatException("Unknown State: $state")
}
