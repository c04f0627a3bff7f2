package com.melvero.mca.go.di

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download2.DownloadItemInfo

/**
 * Descarga las imágenes del contenido, le asigna la información de descarga y lo entrega al gestor de descargas.
 */
internal suspend fun loadProductSuspend(vm: VodDetailViewModel, contentItem: ContentItem) {
    // Images are fetched first, and download info is attached before the item reaches the download
    // manager.
    vm.downloadImagesUseCase.downloadImage(contentItem)
    contentItem.setDownloadInfo(DownloadItemInfo(vm.uxReference, vm.trackId))
    vm.downloadManager.add(contentItem)
}
