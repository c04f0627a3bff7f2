/*
 * Caches lookups from Java reflection objects to Kotlin reflection objects in four LRU maps, each
 * created with the same initial and maximum size. Only the constructor map is filled here, by the
 * lookup method, which reads the cache first and resolves on a miss.
 */
package com.fasterxml.jackson.module.kotlin

import com.fasterxml.jackson.databind.introspect.AnnotatedConstructor
import com.fasterxml.jackson.databind.util.LRUMap
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.jvm.kotlinFunction

class i(reflectionCacheSize: Int) {

    internal val a = LRUMap<Class<Any>, KClass<Any>>(reflectionCacheSize, reflectionCacheSize)
    private val d =
        LRUMap<Constructor<Any>, KFunction<Any>>(reflectionCacheSize, reflectionCacheSize)
    internal val b = LRUMap<Method, KFunction<*>>(reflectionCacheSize, reflectionCacheSize)
    internal val c =
        LRUMap<AnnotatedConstructor, Boolean>(reflectionCacheSize, reflectionCacheSize)

    /**
     * A constructor with no Kotlin function returns null and is not cached. Under a race,
     * putIfAbsent returns the entry already stored, so both callers get the same instance.
     */
    fun a(constructor: Constructor<Any>): KFunction<Any>? {
        return d[constructor] ?: (constructor.kotlinFunction?.let {
            d.putIfAbsent(
                constructor,
                it
            ) ?: it
        })
    }
}
