/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout fragment_pvr_details by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.fragment_pvr_details

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

val Fragment.detail_back: ImageView get() = requireView().findViewById(R.id.detail_back)
val Fragment.textView_title: DecoratorTextView get() = requireView().findViewById(R.id.textView_title)
val Fragment.recycler_actions: RecyclerView get() = requireView().findViewById(R.id.recycler_actions)
