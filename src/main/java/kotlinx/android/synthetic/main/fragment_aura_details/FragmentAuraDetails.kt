/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout fragment_aura_details by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.fragment_aura_details

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.common.widgets.layouts.AuraLabelDetailLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

val Fragment.recycler_actions: RecyclerView get() = requireView().findViewById(R.id.recycler_actions)
val Fragment.detail_back: View get() = requireView().findViewById(R.id.detail_back)
val Fragment.label: AuraLabelDetailLayout? get() = view?.findViewById(R.id.label)
val Fragment.loading_view: LoadingView get() = requireView().findViewById(R.id.loading_view)
val Fragment.textview_emitted_time: DecoratorTextView get() = requireView().findViewById(R.id.textview_emitted_time)
val Fragment.textView_title: DecoratorTextView get() = requireView().findViewById(R.id.textView_title)
val Fragment.textview_duration: DecoratorTextView get() = requireView().findViewById(R.id.textview_duration)
