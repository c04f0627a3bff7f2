package com.melvero.mca.go.player.tvsession

import android.content.Context
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.GsonHolder
import com.melvero.mca.gvpclient.model.config.LanguageOrder
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * In-memory TV session store backed by `AppPreferences` for persistence.
 */
object TvSessionStore : KoinComponent {

    private val session: TvSessionData

    init {
        // Koin must be started before this object is first accessed, or get() fails.
        val context: Context = get()
        val json = AppPreferences.getTvSession(context)
        // A missing or empty preference starts an empty session; stored JSON is read only once, on
        // first access.
        session = if (json.isNullOrEmpty()) TvSessionData() else GsonHolder.gson.fromJson(json, TvSessionData::class.java)
    }

    /**
     * Returns the saved language order for an asset, parsed from the string form of the stored
     * value, or null if there is none or it cannot be parsed.
     */
    fun getLanguageOrder(assetId: String): LanguageOrder? {
        val value = this.session.data[assetId] ?: return null
        return TvSessionUtils.parseOrderJson(value)
    }

    fun clear() {
        // In-memory entries are dropped as well, so later lookups in this process return null.
        this.session.data.clear()
        val context: Context = get()
        AppPreferences.clearTvSession(context)
    }
}
