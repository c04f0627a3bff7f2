/*
 * Resolves the user's last sync time or per-type timestamps from a UserDataRepository obtained
 * through the global Koin context, and turns the Resource result into a SyncState. The setters
 * store filters in mutable fields that fetchState reads to pick one of three fetch paths, so they
 * should be called first. execute runs fetchState in a coroutine on the injected main scope and
 * forwards the resulting state to a SyncController. Each fetch path maps Success, Loading and
 * Empty the same way and differs only in how the compared timestamp is obtained.
 */
package com.melvero.mca.gvpclient.timestamp

import android.util.Log
import com.melvero.mca.gvpclient.di.GvpModule2
import com.melvero.mca.gvpclient.model.UserTimestamps.UserTimestampType
import com.melvero.mca.gvpclient.repositories.user.Resource
import com.melvero.mca.gvpclient.repositories.user.SyncController
import com.melvero.mca.gvpclient.repositories.user.SyncState
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject

class TimestampRequestImpl : TimestampRequest, KoinComponent {
    companion object {
        private val TAG: String = TimestampRequestImpl::class.java.simpleName
    }

    /**
     * Baseline timestamp, compared by exact equality against the fetched one; it defaults to 0, so
     * any nonzero fetched value counts as a change.
     */
    private var since: Long = 0
    private var userTimestampType = UserTimestampType.UNKNOWN
    private var userTimestampTypes = arrayOf<UserTimestampType>()

    /**
     * Resolved lazily on first access through getKoin, so Koin must be started before execute
     * runs.
     */
    private val mainScope: CoroutineScope by inject(GvpModule2.mainScopeQualifier)

    /**
     * Returning this lets calls chain, e.g. setSince(t).setType(x).execute(c).
     */
    override fun setSince(since: Long): TimestampRequest = this.also {
        this.since = since
    }

    override fun setType(type: UserTimestampType): TimestampRequest = this.also {
        userTimestampType = type
    }

    override fun setTypes(types: Array<UserTimestampType>): TimestampRequest = this.also {
        userTimestampTypes = types
    }

    // A list of types takes precedence over a single type; without either, the global sync time is used
    override suspend fun fetchState(): SyncState {
        return when {
            userTimestampTypes.isNotEmpty() -> fetchByTypes(userTimestampTypes, since)
            userTimestampType != UserTimestampType.UNKNOWN -> fetchByType(userTimestampType, since)
            else -> fetchAll(since)
        }
    }

    /**
     * Returns immediately; the fields are read when the launched coroutine calls fetchState, not
     * at call time.
     */
    override fun execute(syncController: SyncController) {
        mainScope.launch {
            val state = fetchState()

            Log.d(TAG, "[invoke] state[$state]")

            when (state) {
                is SyncState.AnonymousState -> syncController.clearCache()
                is SyncState.TimestampState -> syncController.setLastSyncTime(state.timestamp)
                is SyncState.IdleState -> syncController.refresh()
            }
        }
    }

    private suspend fun fetchAll(since: Long): SyncState {
        // A fresh lookup on every call; none of the fetch paths keeps the repository.
        val repository: UserDataRepository = get()

        return when (val response = repository.getLastSyncTime()) {
            is Resource.Success -> {
                val timestamp = response.data
                // Example: since 0 and server value 1500 give TimestampState(1500); since 1500
                // gives AnonymousState() with its default argument.
                if (since != timestamp) {
                    SyncState.TimestampState(timestamp)
                } else {
                    SyncState.AnonymousState()
                }
            }
            is Resource.Loading -> {
                SyncState.IdleState
            }
            is Resource.Empty -> {
                // No data maps to AnonymousState(true), which is distinguishable from the
                // unchanged case above.
                SyncState.AnonymousState(true)
            }
        }
    }

    private suspend fun fetchByType(type: UserTimestampType, since: Long): SyncState {
        val repository: UserDataRepository = get()

        return when (val response = repository.getUserTimestamps()) {
            is Resource.Success -> {
                val timestamp = response.data.getUserTimestampByType(type)

                if (since != timestamp) {
                    SyncState.TimestampState(timestamp)
                } else {
                    SyncState.AnonymousState()
                }
            }
            is Resource.Loading -> {
                SyncState.IdleState
            }
            is Resource.Empty -> {
                SyncState.AnonymousState(true)
            }
        }
    }

    private suspend fun fetchByTypes(types: Array<UserTimestampType>, since: Long): SyncState {
        val repository: UserDataRepository = get()

        return when (val response = repository.getUserTimestamps()) {
            is Resource.Success -> {
                // Sum of the timestamps of all requested types
                val timestamp = types.fold(0L) { acc, type ->
                    acc + response.data.getUserTimestampByType(type)
                }

                // Example: types with timestamps 100 and 200 sum to 300; a since of 300 yields
                // AnonymousState().
                if (since != timestamp) {
                    SyncState.TimestampState(timestamp)
                } else {
                    SyncState.AnonymousState()
                }
            }
            is Resource.Loading -> {
                SyncState.IdleState
            }
            is Resource.Empty -> {
                SyncState.AnonymousState(true)
            }
        }
    }

    /**
     * Points get and inject at the process-wide Koin instance.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }
}
