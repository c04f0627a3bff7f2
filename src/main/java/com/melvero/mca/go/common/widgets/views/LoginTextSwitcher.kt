/*
 * Provides a TextSwitcher for the login screen with two view factories that build centred white
 * text views. One factory uses the base text size in regular weight and the other the mid size in
 * semibold. Each factory first applies the shared styling through applyStyle and then sets its own
 * size and font. Neither factory is installed here, so the caller passes the one it wants to
 * setFactory.
 */
package com.melvero.mca.go.common.widgets.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextSwitcher
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import cl.movistarplay.R

import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView

class LoginTextSwitcher @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : TextSwitcher(context, attrs) {

    private val tag = LoginTextSwitcher::class.java.simpleName

    class RegularViewFactory(private val switcher: LoginTextSwitcher) : ViewSwitcher.ViewFactory {
        override fun makeView(): View {
            val textView = DecoratorTextView(switcher.context)
            LoginTextSwitcher.applyStyle(switcher, textView)
            // getDimension already returns pixels scaled for density, so the size is set in px
            // units to avoid scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.textsize))
            textView.typeface = ResourcesCompat.getFont(textView.context, R.font.opensans_regular)
            return textView
        }
    }

    class MidViewFactory(private val switcher: LoginTextSwitcher) : ViewSwitcher.ViewFactory {
        override fun makeView(): View {
            val textView = DecoratorTextView(switcher.context)
            LoginTextSwitcher.applyStyle(switcher, textView)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.textsize_mid))
            textView.typeface = ResourcesCompat.getFont(textView.context, R.font.opensans_semibold)
            return textView
        }
    }

    companion object {
        /**
         * The switcher is used only for its context to resolve the colour; both factories call
         * this before they set size and font.
         */
        @JvmStatic
        fun applyStyle(switcher: LoginTextSwitcher, view: DecoratorTextView) {
            view.setTextColor(ContextCompat.getColor(switcher.context, R.color.white))
            view.gravity = Gravity.CENTER
        }
    }
}
