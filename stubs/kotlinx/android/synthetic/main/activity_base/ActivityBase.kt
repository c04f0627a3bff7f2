/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout activity_base by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.activity_base

import android.app.Activity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import cl.movistarplay.R
import com.google.android.material.appbar.CollapsingToolbarLayout

val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.collapsing_toolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsing_toolbar)
val Activity.relativelayout_content: RelativeLayout get() = findViewById(R.id.relativelayout_content)
val Activity.content_fragment: FrameLayout get() = findViewById(R.id.content_fragment)
