/*
 * Preloads landing page images and posts a LandingState once they have all downloaded. start sends
 * two downloads for each configured URL, a small preview and a full-size image, and counts each
 * one in pendingCount. itemListener counts completions down and posts ReadyState when the count
 * reaches zero, or posts ErrorState when a load is cleared.
 */
package com.melvero.mca.go.login.auth

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.utils.livedata.LiveDataUtils
import com.melvero.mca.gvpclient.util.ImageUrlBuilder
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import java.io.File

class LandingUsecaseImpl: LandingUsecase, KoinComponent {

    companion object {
        private val TAG = LandingUsecase::class.java.simpleName
    }

    override fun getKoin(): Koin =
        GlobalContext.get().koin

    /**
     * Computed at construction, so Koin must already provide a Context; for example, a width of
     * 1080 gives 135-pixel previews and 1080-pixel full images.
     */
    private val blockSize = DeviceUtils.getScreenWidth(getKoin().get<Context>())
    private val stateLiveData = MutableLiveData<LandingState>()
    private var pendingCount = 0
    override val state: LiveData<LandingState> = LiveDataUtils.toSingleEventLiveData(stateLiveData)

    override fun start() {
        val landingPageUrls = GvpConfigManager.getGvpConfiguration()?.getLandingPageUrls()
        // A missing configuration or an empty URL list posts ErrorState at once, with no download
        // started.
        if (landingPageUrls.isNullOrEmpty()) stateLiveData.postValue(LandingState.ErrorState)
        else landingPageUrls.forEach { url ->
            pendingCount++
            val urlUp = ImageUrlBuilder.buildPreviewUrl(
                url,
                blockSize/8,
                blockSize /8
            )
            getKoin().get<ImageLoader>().downloadOnly(urlUp, itemListener)
            val urlDown = ImageUrlBuilder.buildImageUrl(
                url,
                blockSize,
                blockSize
            )

            // Each URL adds two to pendingCount, so three URLs need six completions before
            // ReadyState is posted.
            pendingCount++
            getKoin().get<ImageLoader>().downloadOnly(urlDown, itemListener)
        }
    }

    private val itemListener = object : ImageLoader.Callback<File> {
        override fun onResourceReady(file: File?) {
            TAG.printMsg("Item Ready $pendingCount")
            pendingCount--
            if (pendingCount == 0)  stateLiveData.postValue(LandingState.ReadyState)
        }

        override fun onCleared() {
            TAG.printMsg("")
            stateLiveData.postValue(LandingState.ErrorState)
        }
    }
}
