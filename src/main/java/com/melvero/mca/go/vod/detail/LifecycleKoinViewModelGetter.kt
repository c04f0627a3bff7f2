/*
 * Lazily supplies the VodDetailViewModel: each invoke asks the given Koin scope for the view model
 * tied to the owner.
 */
package com.melvero.mca.go.vod.detail

import androidx.lifecycle.LifecycleOwner
import com.melvero.mca.go.di.VodDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Resolves the [VodDetailViewModel] through Koin for the given lifecycle owner.
 */
class LifecycleKoinViewModelGetter(
    private val scope: org.koin.core.scope.Scope,
    private val owner: LifecycleOwner,
    private val parameters: org.koin.core.qualifier.Qualifier?,
    private val function: org.koin.core.parameter.ParametersDefinition?
) : Function0<Any?> {
    /**
     * The qualifier and parameters definition are passed on unchanged and may be null.
     */
    override fun invoke(): Any? = scope.getViewModel(owner, VodDetailViewModel::class, parameters, function)
}
