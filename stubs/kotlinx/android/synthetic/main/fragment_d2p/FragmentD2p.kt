/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout fragment_d2p by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.fragment_d2p

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.recyclerViews.GridRecyclerView

val Fragment.list_download_items: GridRecyclerView get() = requireView().findViewById(R.id.list_download_items)
val Fragment.widget_mydownloads_nocontent: View get() = requireView().findViewById(R.id.widget_mydownloads_nocontent)
val Fragment.imageview_mytv_nocontent: ImageView get() = requireView().findViewById(R.id.imageview_mytv_nocontent)
val Fragment.text_title_mytv_nocontent: TextView get() = requireView().findViewById(R.id.text_title_mytv_nocontent)
val Fragment.text_description_mytv_nocontent: TextView get() = requireView().findViewById(R.id.text_description_mytv_nocontent)
val Fragment.button_mytv_nocontent: Button get() = requireView().findViewById(R.id.button_mytv_nocontent)
