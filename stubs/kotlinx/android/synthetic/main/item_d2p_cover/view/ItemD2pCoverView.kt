/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout item_d2p_cover by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.item_d2p_cover.view

import android.view.View
import android.widget.TextView
import cl.movistarplay.R

val View.download_cover_title: TextView get() = findViewById(R.id.download_cover_title)
