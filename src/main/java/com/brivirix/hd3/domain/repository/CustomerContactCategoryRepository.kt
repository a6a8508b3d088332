/*
 * Declares customer contact category storage that exposes categories as a StateFlow, so collectors
 * see the current list and every later change. Refresh comes in a suspend form returning Boolean
 * and a non-suspend refreshSync form. Edits are suspend calls returning Boolean, except
 * updateSort.
 */
package com.brivirix.hd3.domain.repository

import com.rework.foundation.model.customercontact.CustomerContactCategoryOrder
import com.rework.foundation.model.customercontact.CustomerContactExtendCategory
import kotlinx.coroutines.flow.StateFlow

interface CustomerContactCategoryRepository {
    fun getCategories(): StateFlow<List<CustomerContactExtendCategory>>

    fun findCategory(categoryId: Long): CustomerContactExtendCategory?

    fun refreshSync()

    suspend fun refresh(): Boolean

    suspend fun updateSort(order: CustomerContactCategoryOrder)

    suspend fun addCategory(text: String): Boolean

    /**
     * syncId may be null here, unlike in deleteCategory.
     */
    suspend fun editCategory(syncId: String?, text: String, color: Int): Boolean

    suspend fun deleteCategory(syncId: String): Boolean

    suspend fun updateCategoryColor(itemKey: Long, color: Int): Boolean
}
