/*
 * Exposes customer contact counts as a StateFlow, refreshed by a suspend refresh returning Boolean
 * or by refreshSync.
 */
package com.brivirix.hd3.domain.repository

import com.rework.foundation.model.customercontact.CustomerContactCount
import kotlinx.coroutines.flow.StateFlow

interface CustomerContactCountRepository {
    fun getCounts(): StateFlow<CustomerContactCount>

    suspend fun refresh(): Boolean

    fun refreshSync()
}
