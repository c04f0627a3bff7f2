package com.melvero.mca.go.login.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * Looks at a screen as a phone shows it: where each view lies, a picture of the window, and a
 * touch at a control's middle that must reach that control.
 */
object ScreenProbe {
    /** The window's views that show, one per line: class, id, place and size in px, text. */
    fun dump(root: View): String = StringBuilder().also { dump(root, 0, it) }.toString()

    private fun dump(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("#${view.id}") else ""
        val text = (view as? android.widget.TextView)?.text?.toString()?.take(40)?.let { " \"$it\"" } ?: ""
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName).append(' ').append(id)
                .append(" @${at[0]},${at[1]} ${view.width}x${view.height}").append(text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
    }

    /** Draws the window to target/screens/<name>.png, with its views' places and sizes in <name>.txt. */
    fun shot(root: View, name: String) {
        File("target/screens").mkdirs()
        File("target/screens/$name.txt").writeText(dump(root))
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/screens/$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Fails unless the view shows with a size, inside its window. */
    fun assertOnScreen(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val root = view.rootView
        val where = "${name(view)} @${at[0]},${at[1]} ${view.width}x${view.height} in ${root.width}x${root.height}"
        assertTrue("not shown: $where", view.isShown)
        assertTrue("0 px: $where", view.width > 0 && view.height > 0)
        assertTrue("off the screen: $where", at[0] >= 0 && at[1] >= 0 &&
                at[0] + view.width <= root.width && at[1] + view.height <= root.height)
    }

    /** Touches the middle of the view through its window; fails if the touch goes to another view. */
    fun touch(view: View) {
        assertOnScreen(view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        var reached = false
        val own = shadowOf(view).onTouchListener
        view.setOnTouchListener { v, e -> reached = true; own?.onTouch(v, e) ?: false }
        val time = SystemClock.uptimeMillis()
        val root = view.rootView
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        view.setOnTouchListener(own)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the touch at ${x.toInt()},${y.toInt()} does not reach ${name(view)}", reached)
    }

    private fun name(view: View) =
            if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)
            else view.javaClass.simpleName
}
