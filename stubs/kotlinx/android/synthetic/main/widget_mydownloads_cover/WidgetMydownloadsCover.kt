/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout widget_mydownloads_cover by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.widget_mydownloads_cover

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

/**
 * Views come via requireView, which throws when the fragment has no view, where the plugin gives
 * null; they are also not cached as the plugin caches them.
 */
val Fragment.download_back: ImageView get() = requireView().findViewById(R.id.download_back)
val Fragment.text_title_mydownloads: TextView get() = requireView().findViewById(R.id.text_title_mydownloads)
val Fragment.constraint_duration_and_size: View get() = requireView().findViewById(R.id.constraint_duration_and_size)
val Fragment.text_duration_mydownloads: DecoratorTextView get() = requireView().findViewById(R.id.text_duration_mydownloads)
val Fragment.text_size_mydownloads: DecoratorTextView get() = requireView().findViewById(R.id.text_size_mydownloads)
val Fragment.progress_container: View get() = requireView().findViewById(R.id.progress_container)
val Fragment.download_circular_progress_options: ProgressBar get() = requireView().findViewById(R.id.download_circular_progress_options)
val Fragment.image_download_episode: ImageView get() = requireView().findViewById(R.id.image_download_episode)
val Fragment.download_action_list: RecyclerView get() = requireView().findViewById(R.id.download_action_list)
