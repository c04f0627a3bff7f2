package com.melvero.mca.go.di

import com.melvero.mca.go.amazon.AmazonDelegate
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

/**
 * Obtiene la URL del contenido y la entrega a [AmazonDelegate] con el contexto de Koin.
 */
suspend fun saveStreamSuspend(vm: VodDetailViewModel, item: BFFVoDItem) {
    val url = vm.externalCatchupUseCase(item)
    // Runs only after the URL fetch returns, so a throwing fetch never opens the page.
    AmazonDelegate.openActivationPage(vm.getKoin().get(), url)
}
