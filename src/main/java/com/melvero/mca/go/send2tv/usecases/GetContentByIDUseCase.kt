/*
 * Declares a lookup of a content item by id and movie type. It is offered both as a suspending
 * call that yields an optional item and as a listener callback, and its setters return the use
 * case so calls can be chained.
 */
package com.melvero.mca.go.send2tv.usecases

import arrow.core.Option
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.user.SuspendSupplier
import com.melvero.mca.gvpclient.model.type.MovieType

interface GetContentByIDUseCase : SuspendSupplier<Option<ContentItem>> {
    fun invoke(getContentByIDUseCaseListener: GetContentByIDUseCaseListener)
    fun setContentId(contentId: Long): GetContentByIDUseCase
    fun setMovieType(movieType: MovieType): GetContentByIDUseCase

}
