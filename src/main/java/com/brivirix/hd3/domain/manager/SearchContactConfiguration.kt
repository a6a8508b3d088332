/*
 * Exposes contact search settings: photo support, storage and directory options, and result order.
 */
package com.brivirix.hd3.domain.manager

interface SearchContactConfiguration {
    fun getSupportPhoto(): Boolean
    fun getSearchContactStorage(): Int
    fun getFindingDirectoriesOption(): Int
    fun getSearchResultOrder(): String
}
