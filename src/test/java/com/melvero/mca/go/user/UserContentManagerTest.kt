/*
 * Drives UserContentManager.fetchCurrentEpisodes against two fakes that Koin hands out. The
 * TimestampRequest reports a changed timestamp only while the since value it was last given
 * differs from serverTimestamp. The UserDataRepository returns the episodes field, or throws
 * GvpException when that field is null. The test changes both fields between calls to show that a
 * failed fetch is asked for again on the next call. Koin is started before and stopped after each
 * test, so the fakes never outlive it.
 */
package com.melvero.mca.go.user

import com.melvero.mca.gvpclient.model.CurrentEpisode
import com.melvero.mca.gvpclient.model.UserTimestamps
import com.melvero.mca.gvpclient.repositories.user.Resource
import com.melvero.mca.gvpclient.repositories.user.SyncController
import com.melvero.mca.gvpclient.repositories.user.SyncState
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository
import com.melvero.mca.gvpclient.repositories.user.UserResult
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.timestamp.TimestampRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The current episodes cache against a server whose tags timestamp and episodes the test sets. */
class UserContentManagerTest {
    /**
     * The tags timestamp the fake server reports; moving it from 1 to 2 makes fetchState report a
     * change.
     */
    private var serverTimestamp = 1L
    /**
     * Null makes getCurrentEpisodes throw, which stands for a failed fetch.
     */
    private var episodes: List<CurrentEpisode>? = null

    private val timestamps = object : TimestampRequest {
        private var since = 0L
        override fun setSince(since: Long) = apply { this.since = since }
        override fun setType(type: UserTimestamps.UserTimestampType) = this
        override fun setTypes(types: Array<UserTimestamps.UserTimestampType>) = this
        // With since still at 0 and serverTimestamp at 1, this returns TimestampState(1); after
        // setSince(1) it returns AnonymousState until serverTimestamp changes.
        override suspend fun fetchState(): SyncState =
                if (since != serverTimestamp) SyncState.TimestampState(serverTimestamp) else SyncState.AnonymousState()
        override fun execute(syncController: SyncController) = TODO()
    }

    private val repository = object : UserDataRepository {
        override suspend fun getCurrentEpisodes() = episodes ?: throw GvpException("sign-in failed")
        override suspend fun getUserTimestamps(): Resource<UserTimestamps> = TODO()
        override suspend fun fetchUser(userToken: String?): UserResult = TODO()
        override suspend fun checkParentalPin(pin: String): Boolean = TODO()
        override suspend fun getLastSyncTime(): Resource<Long> = TODO()
    }

    @Before
    fun setUp() {
        startKoin { modules(module { single<TimestampRequest> { timestamps }; single<UserDataRepository> { repository } }) }
    }

    @After
    fun tearDown() = stopKoin()

    private fun episode(id: Long) = CurrentEpisode().apply { episodeId = id }

    @Test
    fun aFetchThatFailsIsAskedAgainAtTheNextSync() = runBlocking {
        episodes = listOf(episode(1))
        assertEquals(1L, UserContentManager.fetchCurrentEpisodes().single().episodeId)

        // The tags change on the server, and the next fetch fails.
        serverTimestamp = 2L
        episodes = null
        // Only GvpException is caught, so the AssertionError from fail still ends the test if
        // nothing is thrown.
        try {
            UserContentManager.fetchCurrentEpisodes()
            fail("the failure is not thrown")
        } catch (expected: GvpException) {
        }

        // serverTimestamp is still 2, so getting episode 2 here requires that the failed call did
        // not leave timestamp 2 counted as synced.
        episodes = listOf(episode(2))
        assertEquals(2L, UserContentManager.fetchCurrentEpisodes().single().episodeId)
    }
}
