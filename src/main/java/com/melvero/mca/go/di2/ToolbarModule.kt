/*
 * Registers Koin factories that build toolbar setup objects for an activity, under two named
 * qualifiers exposed as fields. The title factory takes three parameters from the caller and the
 * logo factory takes one, so callers must supply them with parametersOf in that order.
 */
package com.melvero.mca.go.di2

import androidx.appcompat.app.AppCompatActivity
import com.melvero.mca.go.common.toolbar.ImageToolbarSetup
import com.melvero.mca.go.common.toolbar.TitleToolbarSetup
import kotlin.jvm.JvmField
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal object ToolbarModule: ModuleProvider {

    @JvmField
    val toolbarTitleQualifier = named("NAMED_TOOLBAR_CONFIGURATOR_TITLE")
    @JvmField
    val toolbarLogoQualifier = named("NAMED_TOOLBAR_CONFIGURATOR_LOGO")

    override fun createModule(): Module {
        return module {
            // viewTypeLayout becomes titleRes and colorBackground becomes colorRes, and either may
            // be null.
            factory<TitleToolbarSetup>(qualifier = toolbarTitleQualifier) { (activity: AppCompatActivity, viewTypeLayout: Int?, colorBackground: Int?) ->
                TitleToolbarSetup(
                    activity = activity,
                    titleRes = viewTypeLayout,
                    colorRes = colorBackground
                )
            }
            factory<ImageToolbarSetup>(qualifier = toolbarLogoQualifier) { (activity: AppCompatActivity) ->
                ImageToolbarSetup(
                    activity = activity
                )
            }
        }
    }
}
