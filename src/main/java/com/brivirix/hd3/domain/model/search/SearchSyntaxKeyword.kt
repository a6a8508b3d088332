/*
 * Keeps a keyword's shown text apart from the value searches match on.
 */
package com.brivirix.hd3.domain.model.search

import com.rework.foundation.platform.Parcelable

data class SearchSyntaxKeyword(
    val display: String,
    val data: String
): Parcelable
