/*
 * Stand-in for the kotlin-android-extensions plugin (it does not run with Kotlin 1.9): the views
 * of layout widget_aura_interactions by id, as the plugin would give them.
 */
package kotlinx.android.synthetic.main.widget_aura_interactions

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import cl.movistarplay.R
import com.melvero.mca.go.aura.customviews.AuraButton

val Activity.interaction_container: View get() = findViewById(R.id.interaction_container)
val Activity.aura_actions: ViewGroup get() = findViewById(R.id.aura_actions)
val Activity.aura_next_button: Button get() = findViewById(R.id.aura_next_button)
val Activity.button_aura: AuraButton get() = findViewById(R.id.button_aura)
val Activity.linear_button_keyboard: ViewGroup get() = findViewById(R.id.linear_button_keyboard)
val Activity.linear_button_help: ViewGroup get() = findViewById(R.id.linear_button_help)
val Activity.button_keyboard: ImageView get() = findViewById(R.id.button_keyboard)
val Activity.button_help: ImageView get() = findViewById(R.id.button_help)
