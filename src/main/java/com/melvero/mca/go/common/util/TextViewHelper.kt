/*
 * Applies fonts, resource text and spans to TextViews, mostly in support of custom views reading
 * their XML attributes. applyTextOrHint resolves android:text or android:hint only when the
 * attribute is a resource reference, while the span helpers build new SpannableStrings with
 * underline or bold styling.
 */
package com.melvero.mca.go.common.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView

object TextViewHelper {
    private val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"

    private val TEXT_ATTR = "text"
    private val HINT_ATTR = "hint"

    /**
     * The typeface is changed only when FontUtils resolves a font; otherwise the view keeps its
     * current one.
     */
    fun applyCustomFont(view: TextView, context: Context, attrs: AttributeSet?) {
        FontUtils.getFont(context, attrs)?.also {
            view.typeface = it
        }
    }

    /**
     * EditTexts get the hint attribute and other views the text; -1 means the attribute is absent
     * or is a literal rather than a resource reference, and literals are ignored.
     */
    fun applyTextOrHint(view: TextView, attrs: AttributeSet?) {
        attrs ?: return

        if (view is EditText) {
            attrs.getAttributeResourceValue(ANDROID_NAMESPACE, HINT_ATTR, -1).takeIf {
                it != -1
            }?.also {
                view.hint = view.resources.getString(it)
            }
        } else {
            attrs.getAttributeResourceValue(ANDROID_NAMESPACE, TEXT_ATTR, -1).takeIf {
                it != -1
            }?.also {
                view.text = view.resources.getString(it)
            }
        }
    }

    /**
     * Returns null for a missing context or a negative resource id.
     */
    fun underlineResource(context: Context?, text: Int): SpannableString? {
        if (context == null || text < 0) return null

        return SpannableString(context.getString(text)).also {
            it.setSpan(UnderlineSpan(), 0, it.length, 0)
        }
    }

    fun underline(text: String): SpannableString {
        val spannableString = SpannableString(text).also {
            it.setSpan(UnderlineSpan(), 0, it.length, 0)
        }
        return spannableString

    }

    /**
     * Bold starts where three trailing words begin, e.g. "Watch now for free" trims to "Watch"
     * (length 5) and bolds " now for free". With fewer spaces, trimming stops early: "Two words"
     * bolds " words", and a single word gives an empty span with nothing bold.
     */
    fun boldLastThreeWords(text: String?): SpannableString {
        if (text.isNullOrEmpty()) return SpannableString("")

        val spannable = SpannableString(text)
        val endIndex = text.substringBeforeLast(" ").substringBeforeLast(" ").substringBeforeLast(" ").length

        spannable.setSpan(StyleSpan(Typeface.BOLD), endIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        return spannable
    }
}
