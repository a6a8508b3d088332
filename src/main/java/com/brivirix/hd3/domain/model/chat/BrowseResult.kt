/*
 * Holds one page of browsed items plus whether another page follows.
 */
package com.brivirix.hd3.domain.model.chat

data class BrowseResult<T>(
    val items: List<T>,
    val hasNext: Boolean
)
