/*
 * Queues background image loads for a content item at sizes derived from screen dimensions, so
 * images are fetched before they are shown. Collaborators come from the global Koin context. The
 * widths are read when the object is built, while the loader, its options and the tablet flag are
 * injected lazily on first use. Tablets load two sizes and other devices load one. Each load runs
 * on the IO dispatcher, and its result is ignored.
 */
package com.melvero.mca.go.h.catchup

import android.graphics.drawable.BitmapDrawable
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.gvpclient.util.ImageUrlBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class DownloadImagesUseCaseImpl : ImageDownloadUseCase,
        KoinComponent {

    /**
     * Resolved by Koin with Int.MAX_VALUE as its construction parameter and passed unchanged to
     * every load call.
     */
    private val options: ImageLoader.Options<*>
            by inject { parametersOf(Int.MAX_VALUE) }
    private val imageLoading: ImageLoader by inject()

    private val isTablet: Boolean
            by inject(AppModule2.isTablet)

    // Preloaded image widths derived from the screen dimensions
    private val smallWidth = (get<Int>(AppModule2.smallestScreen) * 0.45).toInt()
    /**
     * Unlike the lazy injections above, get() resolves these at construction, so Koin must already
     * hold both screen values.
     */
    private val mediumWidth = (get<Int>(AppModule2.largestScreen) * 0.45).toInt()
    /**
     * For example, a smallest screen of 1000 gives 450 for the small width and 900 here.
     */
    private val largeWidth = (get<Int>(AppModule2.smallestScreen) * 0.9).toInt()

    /**
     * Starts the loads and returns Unit at once, without waiting for them or reporting whether
     * they succeed.
     */
    override fun downloadImage(contentItem: ContentItem): Any {

        if (isTablet) {
            downloadScaledImage(contentItem, smallWidth)
            downloadScaledImage(contentItem, mediumWidth)
        } else {
            downloadScaledImage(contentItem, largeWidth)
        }

        return Unit
    }

    private fun downloadScaledImage(contentItem: ContentItem, width: Int) {

        // Height follows from width, so 900 gives 900 / 1.78 = 505.6, truncated to 505.
        val height = (width / 1.78).toInt()
        // The landscape cover URL is used whenever the primary or secondary URL is non-empty. Only
        // when both are empty does it use the tertiary URL, and if that is also empty no load
        // happens.
        val imageUrl =
                if (contentItem.primaryImageUrl.isNullOrEmpty() && contentItem.secondaryImageUrl.isNullOrEmpty())
                    if (contentItem.tertiaryImageUrl.isNullOrEmpty())
                        null
                    else
                        ImageUrlBuilder.buildUrl(contentItem.tertiaryImageUrl, width, height)
                else
                    ImageUrlBuilder.buildUrl(contentItem.landscapeCoverImageUrl, width, height)


        // Both callback methods are empty, so the loaded drawable is dropped.
        imageUrl?.let {
            val callback = object : ImageLoader.Callback<BitmapDrawable> {
                override fun onCleared() {
                }

                override fun onResourceReady(resource: BitmapDrawable?) {
                    // We don't need the resource, do nothing
                }
            }

            // GlobalScope is not tied to any lifecycle, so loads continue after the caller is
            // gone.
            GlobalScope.launch(Dispatchers.IO) {
                imageLoading.load(it, callback, options)
            }
        }
    }

    /**
     * Every injection in this class resolves through the application-wide Koin instance.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    companion object {
        private val TAG: String = DownloadImagesUseCaseImpl::class.java.simpleName
    }

}
