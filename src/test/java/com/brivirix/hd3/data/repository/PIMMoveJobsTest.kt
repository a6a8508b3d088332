package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.DomainFactoryImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import so.rework.app.desktop.DesktopApplication

@RunWith(RobolectricTestRunner::class)
class PIMMoveJobsTest {
    private val app = RuntimeEnvironment.getApplication() as DesktopApplication
    private val factory = app.domainFactory as DomainFactoryImpl

    @Test
    fun pendingMovesOfAKindAreHandedOutUntilTheyWentThroughOrFailed() {
        runBlocking { app.startJob.join() }
        val queries = factory.database.pIMItemMoveQueries
        for ((item, kind) in listOf(1L to 2L, 2L to 2L, 3L to 2L, 4L to 3L)) {
            queries.insertPIMItemMove(item, "s$item", 9, 0, 10, 20, "src", "dst", kind)
        }
        val moves = factory.pIMMoveRepository
        assertEquals(listOf(1L, 2L, 3L), moves.getMoves(9, 2)!!.map { it.itemKey })
        assertEquals(20L, moves.getMoves(9, 3)!!.single().dstFolderKey)

        moves.upsyncSuccessful(longArrayOf(1, 2), 1)
        moves.upsyncFail(longArrayOf(2), 1)
        moves.upsyncRetry(longArrayOf(3), 1)
        assertEquals(listOf(3L), moves.getMoves(9, 2)!!.map { it.itemKey })
    }
}
