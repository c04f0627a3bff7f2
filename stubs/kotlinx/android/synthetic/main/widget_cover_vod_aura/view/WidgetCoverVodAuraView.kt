/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout widget_cover_vod_aura by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.widget_cover_vod_aura.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView
import com.melvero.mca.go.common.widgets.layouts.MovieCoverLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

/**
 * Looks up views of the VOD cover layout under a root view on each read, as the plugin does, but a
 * missing id throws here rather than giving null.
 */
val View.image_logo_cover_vod: LogoImageView get() = findViewById(R.id.image_logo_cover_vod)
val View.movie_cover_layout: MovieCoverLayout get() = findViewById(R.id.movie_cover_layout)
val View.linearlayout_info_cover_vod: ConstraintLayout get() = findViewById(R.id.linearlayout_info_cover_vod)
val View.linearlayout_widget_cover_vod: ConstraintLayout get() = findViewById(R.id.linearlayout_widget_cover_vod)
val View.text_title_cover_vod: DecoratorTextView get() = findViewById(R.id.text_title_cover_vod)
val View.text_duration_cover_vod: DecoratorTextView get() = findViewById(R.id.text_duration_cover_vod)
val View.text_genre_cover_vod: DecoratorTextView get() = findViewById(R.id.text_genre_cover_vod)
val View.shadow_logo_cover_vod: View get() = findViewById(R.id.shadow_logo_cover_vod)
val View.commercialization_icon_cover_vod: CommercializationIconView get() = findViewById(R.id.commercialization_icon_cover_vod)
val View.image_cover_container: FrameLayout get() = findViewById(R.id.image_cover_container)
val View.options_button_cover_vod: ImageView get() = findViewById(R.id.options_button_cover_vod)
