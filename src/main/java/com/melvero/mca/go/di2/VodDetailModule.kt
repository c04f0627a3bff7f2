/*
 * Registers a Koin factory that builds the VOD detail screen as a DetailFragment, choosing between
 * two fragment classes each time one is created.
 */
package com.melvero.mca.go.di2

import android.os.Bundle
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.vod.detail.VodDetailFragment
import com.melvero.mca.go.vod.detail.DetailFragment
import com.melvero.mca.go.vod.detail.VoDDetailFragment
import kotlin.jvm.JvmField
import org.koin.core.qualifier.named
import org.koin.dsl.module

object VodDetailModule : ModuleProvider {

    @JvmField
    val vodDetailFragmentKey = named("VodDetailFragment")

    override fun createModule() = module {
        // Parameters are destructured by position, so callers must pass id, trackID and
        // uxReference in that order; each request returns a new fragment.
        factory<DetailFragment>(vodDetailFragmentKey) { (id: Long, trackID: String, uxReference: String) ->
            // The BFF flag from the remote config picks the detail screen implementation
            if (GvpConfigManager.getAndroidKeyValues()?.bff?.bffEnabled == true){
                VoDDetailFragment().apply {
                    arguments = Bundle().apply {
                        putLong("id", id)
                        putString("trackID", trackID)
                        putString("uxReference", uxReference)
                    }
                }
            }else{
                VodDetailFragment.newInstance(id, trackID, uxReference)
            }
        }
    }
}
