package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.manager.vendor.VendorApi
import com.brivirix.hd3.data.manager.vendor.mapObjects
import com.brivirix.hd3.domain.repository.CustomerContactCategoryRepository
import com.brivirix.hd3.domain.repository.CustomerContactCountRepository
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.rework.foundation.model.customercontact.CustomerContactCategoryOrder
import com.rework.foundation.model.customercontact.CustomerContactCount
import com.rework.foundation.model.customercontact.CustomerContactExtendCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The shared contacts' labels, each with its number of contacts, as the contacts service keeps
 * them; a label's sync id is its id on the service. The list is sorted by name unless the order
 * setting asks for the service's order.
 */
internal class CustomerContactCategoryRepositoryImpl(
    private val api: () -> VendorApi,
    private val preferences: PreferenceRepository,
) : CustomerContactCategoryRepository {
    private val categories = MutableStateFlow<List<CustomerContactExtendCategory>>(emptyList())

    override fun getCategories(): StateFlow<List<CustomerContactExtendCategory>> = categories

    override fun findCategory(categoryId: Long) = categories.value.firstOrNull { it.id == categoryId }

    override fun refreshSync() {
        CoroutineScope(Dispatchers.IO).launch { refresh() }
    }

    override suspend fun refresh(): Boolean = attempt { load() }

    override suspend fun updateSort(order: CustomerContactCategoryOrder) {
        preferences.customerContactCategoryOrder = order
        refresh()
    }

    override suspend fun addCategory(text: String) = attempt { api().post("categories", JSONObject().put("name", text)); load() }

    override suspend fun editCategory(syncId: String?, text: String, color: Int) = syncId != null &&
        attempt { api().put("categories/$syncId", JSONObject().put("name", text).put("color", color.toColor())); load() }

    override suspend fun deleteCategory(syncId: String) = attempt { api().delete("categories/$syncId"); load() }

    override suspend fun updateCategoryColor(itemKey: Long, color: Int) =
        attempt { api().put("categories/$itemKey", JSONObject().put("color", color.toColor())); load() }

    private fun load() {
        val list = api().getArray("categories").mapObjects { CustomerContactExtendCategory(it.getLong("id"), it.getString("name"), it.getString("color"), it.getInt("count")) }
        categories.value = if (preferences.customerContactCategoryOrder == CustomerContactCategoryOrder.Default) list.sortedBy { it.name.lowercase() } else list
    }

    private fun Int.toColor() = String.format("#%06X", this and 0xFFFFFF)
}

/** The numbers of shared contacts, favourites and contacts in the trash, as the contacts service counts them. */
internal class CustomerContactCountRepositoryImpl(private val api: () -> VendorApi) : CustomerContactCountRepository {
    private val counts = MutableStateFlow(CustomerContactCount())

    override fun getCounts(): StateFlow<CustomerContactCount> = counts

    override suspend fun refresh(): Boolean = attempt {
        val reply = api().getObject("counts")
        counts.value = CustomerContactCount(reply.getInt("all"), reply.getInt("favorites"), reply.getInt("trash"))
    }

    override fun refreshSync() {
        CoroutineScope(Dispatchers.IO).launch { refresh() }
    }
}

/** Runs [block] off the main thread; false when the service refused it or could not be reached. */
private suspend fun attempt(block: () -> Unit): Boolean = withContext(Dispatchers.IO) {
    try {
        block()
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
