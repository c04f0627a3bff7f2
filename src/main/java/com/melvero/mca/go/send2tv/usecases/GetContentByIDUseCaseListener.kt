package com.melvero.mca.go.send2tv.usecases

import com.melvero.mca.go.common.media.ContentItem

/**
 * The content found by [GetContentByIDUseCase], or that none was found.
 */
interface GetContentByIDUseCaseListener {
    fun onResultSuccess(content: ContentItem)
    fun onResultError()
}
