/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout widget_cover_landscape_d2p by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.widget_cover_landscape_d2p.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

/**
 * Looks up views of the landscape cover layout under a root view by id on each read, as the plugin
 * does; unlike the plugin, a missing id throws here instead of giving null.
 */
val View.image_cover_landscape: CoverImageView get() = findViewById(R.id.image_cover_landscape)
val View.image_channel_cover: ChannelImageView get() = findViewById(R.id.image_channel_cover)
val View.image_logo_cover: LogoImageView get() = findViewById(R.id.image_logo_cover)
val View.text_title_serie_cover_landscape: DecoratorTextView get() = findViewById(R.id.text_title_serie_cover_landscape)
val View.text_title_cover_landscape: DecoratorTextView get() = findViewById(R.id.text_title_cover_landscape)
val View.text_duration_cover_landscape: DecoratorTextView get() = findViewById(R.id.text_duration_cover_landscape)
val View.text_size_cover_landscape: DecoratorTextView get() = findViewById(R.id.text_size_cover_landscape)
val View.image_download_episode: ImageView get() = findViewById(R.id.image_download_episode)
val View.download_circular_progress_options: ProgressBar get() = findViewById(R.id.download_circular_progress_options)
val View.download_circular_progress_queued: ProgressBar get() = findViewById(R.id.download_circular_progress_queued)
val View.progress_container: ConstraintLayout get() = findViewById(R.id.progress_container)
val View.error_cover_vod: ConstraintLayout get() = findViewById(R.id.error_cover_vod)
val View.text_error_cover_vod: DecoratorTextView get() = findViewById(R.id.text_error_cover_vod)
val View.download_options_button: ImageView get() = findViewById(R.id.download_options_button)
val View.shadow: ConstraintLayout get() = findViewById(R.id.shadow)
