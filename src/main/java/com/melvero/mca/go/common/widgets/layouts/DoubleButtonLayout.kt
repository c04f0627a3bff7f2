/*
 * Wraps an inflated button layout in a FrameLayout and drives two areas of it. The first is a main
 * container with a text label and an optional image. The second shows a download's state through a
 * queued spinner, a state icon and a circular progress bar. Every method looks its views up by id
 * on each call, so all of them rely on the inflation each constructor performs. setEnabled is the
 * only reader of the primaryButton flag, and setOnClickListener's effect depends on whether
 * setEnabled has already run.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cl.movistarplay.R
import com.google.android.flexbox.FlexboxLayoutManager
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.data.download2.isActive
import com.melvero.mca.go.data.download2.isQueued
import com.melvero.mca.go.data.download2.isUnknown
import com.melvero.mca.go.data.download2.setStateIcon
import com.melvero.mca.go.purchase.Send2TVInfo
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.go.utils.ViewAnimationUtils2
import com.melvero.mca.go.utils.ViewUtils

class DoubleButtonLayout : FrameLayout {

	companion object {
	}

	/**
	 * Chooses between the primary and secondary background when the button is enabled; changing it
	 * restyles nothing until setEnabled(true) runs again.
	 */
	private var primaryButton: Boolean = false

	constructor(context: Context) : super(context) {
		initView()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initView()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		initView()
	}

	@SuppressLint("NewApi")
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
		initView()
	}

	private fun initView() {
		val inflater = LayoutInflater.from(context)
		// Passing this as root attaches the inflated children directly to this frame, which is
		// what lets every findViewById below find them.
		inflater.inflate(R.layout.widget_detail_double_dialog_button, this)
	}

	/**
	 * The frame's own enabled flag is left as it was. The state lives in the inner container's
	 * clickable flag, its background and the label colour. Enabled primary and secondary buttons
	 * share the same text colour and differ only in background.
	 */
	override fun setEnabled(enabled: Boolean) {
		val backgroundRes: Int
		if (enabled) {
			backgroundRes = if (primaryButton) {
				R.drawable.background_primary_button
			} else {
				R.drawable.background_secondary_button
			}
			val containerView = findViewById<ConstraintLayout>(AppResources.ViewIds.linear_container_detail_button)
			containerView.isClickable = true
			containerView.setBackgroundResource(backgroundRes)
			findViewById<DecoratorTextView>(AppResources.ViewIds.text_detail_button).setTextColor(ContextCompat.getColor(context, R.color.textcolor_primary_button))
		}
		else {
			val containerView = findViewById<ConstraintLayout>(AppResources.ViewIds.linear_container_detail_button)
			containerView.isClickable = false
			containerView.setBackgroundResource(R.drawable.background_button_disabled)
			findViewById<DecoratorTextView>(AppResources.ViewIds.text_detail_button).setTextColor(ContextCompat.getColor(context, R.color.textcolor_primary_button_disabled))
		}
	}

	fun setPrimaryButton(isPrimary: Boolean) {
		primaryButton = isPrimary
	}

	/**
	 * The listener goes to the inner container, not the frame. It is dropped while that container
	 * is not clickable, for example after setEnabled(false), and a later setEnabled(true) does not
	 * bring it back.
	 */
	override fun setOnClickListener(listener: View.OnClickListener?) {
		val containerView = findViewById<ConstraintLayout>(AppResources.ViewIds.linear_container_detail_button)
		if (containerView.isClickable) {
			findViewById<ConstraintLayout>(AppResources.ViewIds.linear_container_detail_button).setOnClickListener(listener)
		}
	}

	fun setText(@StringRes textResourceId: Int) {
		val imageView = findViewById<ImageView>(AppResources.ViewIds.image_detail_button)
		// Text-only variants hide the image, so setting a label after setTextAndImageResource
		// removes the icon shown before.
		ViewUtils.setVisibleFlag(imageView, false)
		findViewById<DecoratorTextView>(AppResources.ViewIds.text_detail_button).setText(textResourceId)
	}

	fun setText(text: String) {
		val imageView = findViewById<ImageView>(AppResources.ViewIds.image_detail_button)
		ViewUtils.setVisibleFlag(imageView, false)
		val textView = findViewById<DecoratorTextView>(AppResources.ViewIds.text_detail_button)
		textView.text = text
	}

	fun setTextAndImageResource(@StringRes textResourceId: Int, @DrawableRes imageResourceId: Int) {
		val imageView = findViewById<ImageView>(AppResources.ViewIds.image_detail_button)
		ViewUtils.setVisibleFlag(imageView, true)
		imageView.setImageResource(imageResourceId)
		// Returns the image to wrap-content width and height after its drawable changes.
		resetImageSize()
		findViewById<DecoratorTextView>(AppResources.ViewIds.text_detail_button).setText(textResourceId)
	}

	fun setTextAndImageResource(text: String, @DrawableRes imageResourceId: Int) {
		val imageView = findViewById<ImageView>(AppResources.ViewIds.image_detail_button)
		ViewUtils.setVisibleFlag(imageView, true)
		imageView.setImageResource(imageResourceId)
		resetImageSize()
		val textView = findViewById<DecoratorTextView>(AppResources.ViewIds.text_detail_button)
		textView.text = text
	}

	fun setMainClickListener(onClickListener: View.OnClickListener) {
		// Unlike setOnClickListener, this ignores the clickable flag, and Android's
		// View.setOnClickListener marks the container clickable. Calling it after
		// setEnabled(false) therefore makes the button respond to clicks again.
		findViewById<ConstraintLayout>(AppResources.ViewIds.linear_container_detail_button).setOnClickListener(onClickListener)
	}

	fun setSecondClickListener(onClickListener: View.OnClickListener) {
		findViewById<ConstraintLayout>(AppResources.ViewIds.progress_container).setOnClickListener(onClickListener)
	}

	fun bindContent(download: DownloadItemInfo?) {
		// A download whose licence date is already past shows as FAILED and not active, whatever
		// its stored state. This branch leaves the visibility of the progress container and the
		// gap as it was.
		if (download != null && DateUtils.isBeforeNow(download.licenceDate)) {
			updateDownloadIndicators("FAILED", false)
			updateDownloadProgress("FAILED", false, download.progressUpdating)
		}
		else {
			val containerView = findViewById<ConstraintLayout>(AppResources.ViewIds.progress_container)
			ViewUtils.setVisibleFlag(containerView, true)
			containerView.isClickable = true
			val gap = findViewById<View>(AppResources.ViewIds.gap)
			ViewUtils.setVisibleFlag(gap, true)
			// A null download binds as state UNKNOWN with progress 0, so updateDownloadProgress
			// takes its isUnknown branch and shows the ring only if isActive reports UNKNOWN as
			// active.
			val state = download?.state ?: "UNKNOWN"
			val isActive = isActive(state)
			updateDownloadProgress(state, isActive, download?.progressUpdating ?: 0)
			updateDownloadIndicators(state, isActive)
		}
	}

	private fun updateDownloadIndicators(state: String, isDownloadInProgress: Boolean) {
		if (isQueued(state)) {
			val circularProgressView = findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_queued)
			ViewUtils.setVisibleFlag(circularProgressView, true)
			val imageView = findViewById<ImageView>(AppResources.ViewIds.image_download_episode)
			ViewUtils.setVisibleFlag(imageView, false)
		}
		else {
			val circularProgressView = findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_queued)
			ViewUtils.setVisibleFlag(circularProgressView, false)
			val imageView = findViewById<ImageView>(AppResources.ViewIds.image_download_episode)
			ViewUtils.setVisibleFlag(imageView, true)
			// An active download's icon gets the downloads_image dimension. Any other non-queued
			// state, FAILED included, gets downloads_progress.
			setStateIcon(findViewById(AppResources.ViewIds.image_download_episode), state, if (isDownloadInProgress) R.dimen.downloads_image else R.dimen.downloads_progress)
		}
	}

	private fun updateDownloadProgress(state: String, isDownloadInProgress: Boolean, progressUpdating: Int) {
		// Branches are checked in order: unknown, queued, active, then everything else. A queued
		// state therefore hides the ring even when it is reported active.
		if (isUnknown(state)) {
			val downloadProgress = findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_options)
			ViewUtils.setVisibleFlag(downloadProgress, isDownloadInProgress)
		}
		else if (isQueued(state)) {
			val downloadProgress = findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_options)
			ViewUtils.setVisibleFlag(downloadProgress, false)
		}
		else if (isDownloadInProgress) {
			val downloadProgress = findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_options)
			// The visibility checks stop repeated binds with the same state from restarting the
			// fade-in or fade-out animation each time.
			if (downloadProgress.visibility != View.VISIBLE) {
				ViewAnimationUtils2.run { downloadProgress.animateVisibility(R.anim.d2p_progress_fade_in_animation, View.VISIBLE) }
			}
			// progressUpdating goes straight to setProgress and is read on the bar's own scale;
			// with the default max of 100, a value of 40 fills 40 of 100.
			findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_options).setProgress(progressUpdating)
		}
		else {
			val downloadProgress = findViewById<ProgressBar>(AppResources.ViewIds.download_circular_progress_options)
			if (downloadProgress.visibility != View.GONE) {
				ViewAnimationUtils2.fadeOutAndHide(findViewById(AppResources.ViewIds.download_circular_progress_options))
			}
		}
	}

	private fun resetImageSize() {
		val view = findViewById<ImageView>(AppResources.ViewIds.image_detail_button)
		// Edits the existing params in place, so the image must already carry layout params from
		// inflation.
		val params = view.layoutParams
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT
	}

	/**
	 * Updates the String associated to the this component when a Movie is about to be shown.
	 */
	fun setMoviePlayText(info: Send2TVInfo) {
		// Picks play_vod_in_cc when info.isConnected is true and play_vod otherwise; both paths
		// show the play icon through setTextAndImageResource.
		val text: String =
		if (info.isConnected)
			context.getString(R.string.play_vod_in_cc)
		else
			context.getString(R.string.play_vod)

		setTextAndImageResource(text, R.drawable.ic_detail_play)
	}

	/**
	 * Updates the String associated to the this component when a Series' Episode is about to be shown.
	 */
	fun setEpisodePlayText(seasonNumber: Int, episodeNumber: Int, info: Send2TVInfo) {
		val text: String =
		if (info.isConnected)
			// Season and episode numbers reach the format as strings, so season 2, episode 5 fills
			// the placeholders with "2" and "5".
			context.getString(R.string.play_episode_in_cc, seasonNumber.toString(), episodeNumber.toString())
		else
			context.getString(R.string.play_episode, seasonNumber.toString(), episodeNumber.toString())

		setTextAndImageResource(text, R.drawable.ic_detail_play)
	}

	fun setMargin(@DimenRes resourceMargin: Int) {
		// Only tablets get margins; on other devices this call does nothing.
		if (DeviceUtils.isTablet(context)) {
			val params = if (layoutParams == null) {
				FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			}
			else {
				// Any params already set must be FlexboxLayoutManager.LayoutParams for this cast.
				// New wrap-content params are created only when none are set.
				layoutParams as FlexboxLayoutManager.LayoutParams
			}

			// The dimension is converted to whole pixels and applied to the right and top margins
			// only; left and bottom stay as they were. Assigning layoutParams back makes the view
			// lay out again.
			val margin = context.resources.getDimensionPixelOffset(resourceMargin)
			params.rightMargin = margin
			params.topMargin = margin
			layoutParams = params
		}
	}
}
