package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.OfficeVault
import kotlinx.coroutines.flow.Flow

/**
 * Manager interface for the Office Vault.
 */
interface OfficeVaultManager {
    /**
     * Return the stream of [OfficeVault.Event] for the given [query], or null.
     */
    fun stream(query: String): Flow<OfficeVault.Event>?
}
