/*
 * Supplies the settings a contact search runs with. One class reads the storage, directory option
 * and result order from the preferences, and the other fixes them for searching the organisation's
 * members.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.manager.SearchContactConfiguration
import com.brivirix.hd3.domain.model.SearchResultOrder
import com.brivirix.hd3.domain.repository.PreferenceRepository

/**
 * The contact search the settings ask for: their contact stores, directories and result order.
 */
class PreferenceSearchContactConfiguration(private val preferences: PreferenceRepository) : SearchContactConfiguration {
    override fun getSupportPhoto(): Boolean = true
    /**
     * Read on every call, so a changed setting applies to the next search.
     */
    override fun getSearchContactStorage(): Int = preferences.searchContactStorage
    override fun getFindingDirectoriesOption(): Int = preferences.findingDirectoriesOption
    override fun getSearchResultOrder(): String = preferences.getSearchResultOrder()
}

/**
 * The search of the organisation's members: its chart (storage bit 0x20) and no directories.
 */
object MemberSearchContactConfiguration : SearchContactConfiguration {
    override fun getSupportPhoto(): Boolean = true
    override fun getSearchContactStorage(): Int = 0x20
    override fun getFindingDirectoriesOption(): Int = 0
    /**
     * The order is the enum entry's position as text, so it shifts if SearchResultOrder's entries
     * are reordered.
     */
    override fun getSearchResultOrder(): String = SearchResultOrder.OrganizationChart.ordinal.toString()
}
