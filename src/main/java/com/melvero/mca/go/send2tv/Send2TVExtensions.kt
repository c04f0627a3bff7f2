/*
 * Connects the Send2TV casting feature to the app's screens and content data. Activity extensions
 * open the device picker dialog, and move the filter button and footer toolbar up while the mini
 * player is visible. Device-list helpers drop any device whose manufacturer or model is on a
 * configured unsupported list, or whose kind (Chromecast or STB) is switched off in config.
 * Mappers turn the Send2TVContent reported by a remote device into Send2TVPlayerContent,
 * converting the subtitle, movie type and content mode on the way.
 */
package com.melvero.mca.go.send2tv

import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import cl.movistarplay.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.ChromeCastConfiguration
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.discover.isCC
import com.melvero.mca.go.send2tv.api.discover.isSTB
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.view.discover.Send2TVDialogFragment
import com.melvero.mca.go.send2tv.view.miniplayer.Send2TVMiniPlayerLayout
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.util.ChannelIdParser
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType
import org.koin.core.context.GlobalContext

fun BaseActivity.showSend2TVDialog() {
    val dialog = Send2TVDialogFragment.newInstance()
    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation)
    showDialogFragment(this, dialog, Send2TVDialogFragment.TAG)
}

/**
 * Margins are read once, before observing, so each visibility change sets them to the original
 * value plus the mini player's measured height rather than adding the height again on every
 * emission. For example, an original bottom margin of 16 and a 120 px mini player give 136 when
 * visible and 16 when hidden. If the mini player view is absent, nothing is observed.
 */
fun BaseActivity.initMiniplayerWithFilterListener(isMiniplayerVisible: ((Boolean) -> Unit)?) {
    val filterButton: FloatingActionButton = findViewById(R.id.button_filter)
    val menuToolBar: Toolbar = findViewById(R.id.footbar)

    val filterParams: ViewGroup.MarginLayoutParams? = (filterButton.layoutParams as? ViewGroup.MarginLayoutParams)
    val menuToolbarParams: ViewGroup.MarginLayoutParams? = (menuToolBar.layoutParams as? ViewGroup.MarginLayoutParams)
    // Layout params that are not MarginLayoutParams fall back to an original margin of 0.
    val oldFilterBottomMargin = filterParams?.bottomMargin ?: 0
    val oldToolBarBottomMargin = menuToolbarParams?.bottomMargin ?: 0

    val miniPlayer: Send2TVMiniPlayerLayout? = findViewById(R.id.s2tv_miniplayer)
    miniPlayer?.isVisible?.observe(
        this,
        Observer { visible ->
            if (visible == null) return@Observer
            isMiniplayerVisible?.invoke(visible)
            ViewUtils.setBottomMargin(
                filterButton,
                if (visible) { miniPlayer.measuredHeight + oldFilterBottomMargin } else { oldFilterBottomMargin },
                filterParams
            )
            ViewUtils.setBottomMargin(
                menuToolBar,
                if (visible) { miniPlayer.measuredHeight + oldToolBarBottomMargin } else { oldToolBarBottomMargin },
                menuToolbarParams
            )
        }
    )
}

private fun showDialogFragment(activity: BaseActivity, dialog: DialogFragment, tag: String) {
    val fm = activity.supportFragmentManager
    // The tag lookup makes this a no-op while a fragment with the same tag is already in the
    // fragment manager, so repeated taps don't stack dialogs.
    if (fm == null || fm.findFragmentByTag(tag) != null) return // avoid showing two dialogs
    dialog.show(fm.beginTransaction(), tag)
}

fun ImageView.setDeviceIcon(type: RemoteType) {
    // Any type that isCC does not match gets the dial icon.
    setImageDrawable(ResourcesCompat.getDrawable(resources, if (type.isCC()) R.drawable.ic_cast else R.drawable.ic_dial, null))
}

fun <T> Send2TVDevice.getDeviceData(ifChromeCast: () -> T, ifSTB: () -> T): T =
    when(type) {
        RemoteType.CHROMECAST -> ifChromeCast()
        RemoteType.STB -> ifSTB()
    }

/**
 * A device is kept only if its manufacturer and its model both miss the unsupported lists
 * (compared case-insensitively), and its type is enabled: Chromecast through
 * ChromeCastConfiguration, STB through the Graphene flag.
 */
fun List<Send2TVDevice>.filterValid(): List<Send2TVDevice> =
    filter { it.isAllowed() && (it.isChromecastEnabled() || it.isSTBEnabled()) }

private fun Send2TVDevice.isChromecastEnabled(): Boolean =
    type.isCC() && GlobalContext.get().koin.get<ChromeCastConfiguration>().isChromecastEnabled()
private fun Send2TVDevice.isSTBEnabled(): Boolean =
    type.isSTB() && GvpConfigManager.isGrapheneEnabled()
private fun Send2TVDevice.isAllowed(): Boolean =
    isManufacturerAllowed(manufacturer) && isModelNameAllowed(model)
private fun isManufacturerAllowed(manufacturer: String): Boolean =
    GvpConfigManager.getUnsupportedManufacturers().none { it.equals(manufacturer, ignoreCase = true) }
private fun isModelNameAllowed(modelName: String): Boolean =
    GvpConfigManager.getUnsupportedModelNames().none { it.equals(modelName, ignoreCase = true) }

/**
 * Runs the command that matches the remote type. A null receiver falls through to noCommand, and
 * the values returned by ccCommand and stbCommand are discarded.
 */
fun RemoteType?.launchCommand(ccCommand: () -> Any,
                              stbCommand: () -> Any,
                              noCommand: () -> Unit) {
    when(this) {
        RemoteType.CHROMECAST -> ccCommand()
        RemoteType.STB -> stbCommand()
        else -> noCommand()
    }
}

fun Option<Send2TVContent>.toSend2TVPlayerContent(): Option<Send2TVPlayerContent> = when(this) {
    is None -> None
    is Some -> Some(this.t.toSend2TVPlayerContent())
}

/**
 * mediaType is TRAILER only when isTrailer is set, otherwise MOVIE. movieType is derived from the
 * content string, so a missing content becomes an empty string and thus UNKNOWN.
 */
fun Send2TVContent.toSend2TVPlayerContent() = Send2TVPlayerContent(
    title = title,
    content = content,
    availableAudioLanguages = audioList,
    currentAudioLanguage = currentAudio,
    availableSubtitleLanguages = subtitleList,
    currentSubtitleLanguage = currentSubtitle.toSubtitle(),
    currentPosition = currentPosition,
    mediaType = if (isTrailer) MediaType.TRAILER else MediaType.MOVIE,
    movieType = content.getOrElse { "" }.toMovieType(),
    totalDuration = duration,
    levelsQuality = quality,
    remoteType = deviceType,
    contentEndTime = eventEndTime,
    contentStartTime = eventStartTime,
    contentMode = contentMode.toSend2TVPlayerContentMode())

// An empty subtitle language is reported as "zxx"
private fun Option<String>.toSubtitle(): Option<String> =
    map {
        // None stays None; only a present but empty string is replaced.
        if (it.isEmpty()) "zxx" else it
    }

/**
 * Substrings are checked in order and the first match wins, so "SERIES_MOV" contains MOV and maps
 * to MOVIE even though it also contains SER. Matching is case-sensitive, and an empty string
 * yields UNKNOWN.
 */
fun String?.toMovieType(): MovieType =
    when {
        this == null -> MovieType.UNKNOWN
        contains("MOV") -> MovieType.MOVIE
        contains("SER") -> MovieType.SERIES
        contains("SEA") -> MovieType.SEASON
        contains("EPI") -> MovieType.EPISODE
        else -> MovieType.UNKNOWN
    }

/**
 * Builds a minimal ContentItem carrying only id, title and description. The id is parsed from the
 * content string, and each missing Option is replaced by an empty string.
 */
fun getSimpleVoDPlayerItem(content: Send2TVPlayerContent): ContentItem =
    ContentItem().apply {
        id = ChannelIdParser.parse(content.content.getOrElse { "" })
        title = content.title.getOrElse { "" }
        description = content.description.getOrElse { "" }
    }

fun Option<Send2TVContent.ContentMode>.toSend2TVPlayerContentMode(): Option<Send2TVPlayerContent.ContentMode> =
    when(this) {
        is None -> None
        is Some -> Some(t.toSend2TVPlayerContentMode())
    }

/**
 * Modes map one to one by name; the else branch sends any other Send2TVContent mode to NONE.
 */
fun Send2TVContent.ContentMode.toSend2TVPlayerContentMode(): Send2TVPlayerContent.ContentMode =
    when(this) {
        Send2TVContent.ContentMode.LIVE -> Send2TVPlayerContent.ContentMode.LIVE
        Send2TVContent.ContentMode.VOD -> Send2TVPlayerContent.ContentMode.VOD
        Send2TVContent.ContentMode.REC -> Send2TVPlayerContent.ContentMode.REC
        Send2TVContent.ContentMode.APP -> Send2TVPlayerContent.ContentMode.APP
        Send2TVContent.ContentMode.ATV -> Send2TVPlayerContent.ContentMode.ATV
        else -> Send2TVPlayerContent.ContentMode.NONE
    }
