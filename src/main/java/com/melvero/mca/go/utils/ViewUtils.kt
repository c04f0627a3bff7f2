/*
 * Small static helpers for views, plus Kotlin extension functions that delegate to them. Null
 * views are ignored by the visibility helpers. Margin and size helpers change the view's existing
 * layout params and assign them back so the change is laid out. The activity helpers add any
 * extras, start the activity and then apply the enter and exit animations.
 */
package com.melvero.mca.go.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSnapHelper
import cl.movistarplay.R

/**
 * View helpers shared by the screens: visibility, inflation, margins, resources, toasts, dialogs
 * and activity starts with a transition.
 */
object ViewUtils {

    @JvmStatic
    fun show(view: View?) {
        // Nothing happens for a null view.
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        // GONE takes the view out of layout, while makeInvisible keeps the space it occupies.
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun makeInvisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    /**
     * Shows the view when visible is true, otherwise hides it (GONE).
     */
    @JvmStatic
    fun setVisibleFlag(view: View?, visible: Boolean) {
        if (visible) show(view) else hide(view)
    }

    /**
     * A null view, or one that is INVISIBLE or GONE, counts as not visible.
     */
    @JvmStatic
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE

    @JvmStatic
    fun resourceString(view: View, @StringRes id: Int): String = view.context.getString(id)

    @JvmStatic
    fun getResourceString(view: View, @StringRes id: Int): String = resourceString(view, id)

    /**
     * With attach true, LayoutInflater adds the view to parent and returns parent itself rather
     * than the inflated view.
     */
    @JvmStatic
    fun inflate(parent: ViewGroup, inflater: LayoutInflater, @LayoutRes layout: Int, attach: Boolean): View =
            inflater.inflate(layout, parent, attach)

    /**
     * Inflates the layout with the parent's layout params, without adding it to the parent.
     */
    @JvmStatic
    fun inflateLayout(parent: ViewGroup, @LayoutRes layout: Int): View =
            inflate(parent, LayoutInflater.from(parent.context), layout, false)

    @JvmStatic
    fun inflateChild(parent: ViewGroup, @LayoutRes layout: Int): View = inflateLayout(parent, layout)

    /**
     * Inflates the layout into the parent, for compound views that fill themselves.
     */
    @JvmStatic
    fun inflateLayoutAttached(parent: ViewGroup, @LayoutRes layout: Int): View =
            inflate(parent, LayoutInflater.from(parent.context), layout, true)

    @JvmStatic
    fun setRightTopMargin(view: View, @DimenRes margin: Int) {
        // A view with no layout params, or with params that can't hold margins, is left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // getDimensionPixelSize rounds the dimension to whole pixels; the same value goes to the
        // right and top margins.
        val size = view.resources.getDimensionPixelSize(margin)
        params.rightMargin = size
        params.topMargin = size
        // Reassigning the params makes the view request a new layout, so the margins take effect.
        view.layoutParams = params
    }

    @JvmStatic
    fun setBottomMargin(view: View, margin: Int, params: ViewGroup.MarginLayoutParams?) {
        // Here the margin is already in pixels; null params change nothing.
        params ?: return
        params.bottomMargin = margin
        view.layoutParams = params
    }

    @JvmStatic
    fun setPaddingBottom(view: View?, padding: Int) {
        // Keeps the other three paddings; the bottom value is in pixels.
        view?.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
    }

    @JvmStatic
    fun setTextColorRes(view: TextView, @ColorRes color: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, color))
    }

    /**
     * Makes the view a square of the given dimension.
     */
    @JvmStatic
    fun setSizeFromDimen(view: View, @DimenRes size: Int) {
        // A view with no params yet (for example, one not added to a parent) keeps its size.
        val params = view.layoutParams ?: return
        val pixels = view.resources.getDimensionPixelSize(size)
        params.width = pixels
        params.height = pixels
        view.layoutParams = params
    }

    /**
     * The download animation runs as the frame animation in the view's background.
     */
    @JvmStatic
    fun isAnimationRunning(view: ImageView): Boolean = (view.background as? AnimationDrawable)?.isRunning == true

    @JvmStatic
    fun startAnimation(view: ImageView) {
        // The animation replaces the view's background, which is where isAnimationRunning looks
        // for it.
        view.setBackgroundResource(R.drawable.d2p_downloading_animation)
        (view.background as? AnimationDrawable)?.start()
    }

    @JvmStatic
    fun stopAnimation(view: ImageView) {
        (view.background as? AnimationDrawable)?.stop()
        // Clearing the background makes isAnimationRunning return false from now on.
        view.background = null
    }

    @JvmStatic
    fun showToast(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showDialog(activity: Activity, @StringRes title: Int, message: String, listener: DialogInterface.OnClickListener?) {
        // Not cancelable, so only OK closes it; with a null listener, OK just dismisses.
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show()
    }

    @JvmStatic
    fun startActivityWithFade(activity: Activity, target: Class<out Activity>, args: Bundle?) {
        val intent = Intent(activity, target)
        // Extras are added here and null is passed on, so they are not put twice.
        args?.let { intent.putExtras(it) }
        startActivityWithTransition(activity, intent, R.anim.fade_in, R.anim.fade_out, null)
    }

    @JvmStatic
    fun startActivityWithTransition(activity: Activity, intent: Intent, enterAnim: Int, exitAnim: Int, args: Bundle?) {
        args?.let { intent.putExtras(it) }
        activity.startActivity(intent)
        // Has to follow startActivity for the animations to apply to that start.
        activity.overridePendingTransition(enterAnim, exitAnim)
    }

    /**
     * Snaps the centred item of a horizontal list into place.
     */
    class SnapPositionHelper : LinearSnapHelper()

    /**
     * Runs the action when the keyboard's done or search action (or Enter) is pressed.
     */
    class EditorDoneListener(private val action: () -> Unit) : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // IME actions can arrive with a null event. Enter counts only on key down, so one
            // press runs the action once and not again on key up.
            val done = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (done) action()
            // True consumes the event; for any other action, false leaves the default handling in
            // place.
            return done
        }
    }
}

/**
 * These extensions delegate to ViewUtils, so nullable receivers behave the same as the static
 * calls.
 */
fun View?.show() = ViewUtils.show(this)

fun View?.hide() = ViewUtils.hide(this)

fun View?.viewVisible(visible: Boolean) = ViewUtils.setVisibleFlag(this, visible)

fun View?.makeInvisible() = ViewUtils.makeInvisible(this)

val View.isVisible: Boolean get() = ViewUtils.isVisible(this)

fun View.getStringResource(@StringRes id: Int): String = ViewUtils.resourceString(this, id)

fun ViewGroup.inflateChild(@LayoutRes layout: Int): View = ViewUtils.inflateChild(this, layout)
