package com.melvero.mca.go.vod.detail

import androidx.lifecycle.LifecycleOwner
import com.melvero.mca.go.di.VodDetailViewModel
import org.koin.android.c.b.a.b_2

/**
 * Resolves the [VodDetailViewModel] through Koin for the given lifecycle owner.
 */
class LifecycleKoinViewModelGetter(
    private val scope: org.koin.core.i.a_2,
    private val owner: LifecycleOwner,
    private val parameters: org.koin.core.g.a_2?,
    private val function: Function0<*>?
) : Function0<Any?> {
    /**
     * All four constructor values go straight to the lookup. Both parameters and function may be
     * null.
     */
    override fun invoke(): Any? = b_2.a(scope, owner, VodDetailViewModel::class, parameters, function)
}
