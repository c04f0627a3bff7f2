/*
 * Creates builders reflectively from the requested type, which needs a constructor callable
 * without arguments, else createInstance throws.
 */
package com.melvero.mca.go.send2tv.api.builder

import kotlin.reflect.full.createInstance

object Send2TVBuilder {

    inline fun <reified T : CommandBuilder> forLaunchContent(): T =
        T::class.createInstance()

    inline fun <reified T : ConfigurationBuilder> forConfiguration(): T =
        T::class.createInstance()
}
