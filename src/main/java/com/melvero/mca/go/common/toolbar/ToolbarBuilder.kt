/*
 * Collects an activity, an optional title resource and an optional color, then asks Koin for a
 * ToolbarSetup under one of two qualifiers from ToolbarModule. Each with-method returns the
 * builder so calls chain; calling build() without withActivity passes a null activity.
 */
package com.melvero.mca.go.common.toolbar

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import cl.movistarplay.R
import com.melvero.mca.go.di2.ToolbarModule
import org.koin.core.KoinComponent
import org.koin.core.parameter.parametersOf

class ToolbarBuilder : KoinComponent {

    private var activity: AppCompatActivity? = null
    private var titleRes: Int? = null
    private var colorRes: Int? = null

    fun withActivity(activity: AppCompatActivity): ToolbarBuilder {
        this.activity = activity
        return this
    }

    fun withTitle(@StringRes titleRes: Int): ToolbarBuilder {
        this.titleRes = titleRes
        return this
    }

    fun withDefaultColor(): ToolbarBuilder {
        // Only this one color can be chosen; without this call colorRes stays null.
        this.colorRes = R.color.background_oidc_header
        return this
    }

    fun build(): ToolbarSetup {
        // A title selects the title qualifier with activity, title and color as parameters;
        // otherwise the logo qualifier receives only the activity, and any color is dropped.
        return if (titleRes != null) getKoin().get<ToolbarSetup>(ToolbarModule.toolbarTitleQualifier) { parametersOf(
            activity, titleRes, colorRes
        ) } else getKoin().get<ToolbarSetup>(ToolbarModule.toolbarLogoQualifier) { parametersOf(activity) }
    }

}
