/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout fragment_amazon_activation by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.fragment_amazon_activation

import androidx.fragment.app.Fragment
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout

val Fragment.image_amazon_activation: CoverImageView get() = requireView().findViewById(R.id.image_amazon_activation)
val Fragment.button_amazon_activation: ButtonLayout get() = requireView().findViewById(R.id.button_amazon_activation)
