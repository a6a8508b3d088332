/*
 * Carries typed search text with a flag, enter, that defaults to false.
 */
package com.brivirix.hd3.domain.model.search

import com.rework.foundation.platform.Parcelable

data class SearchText(val query: String, val enter: Boolean = false): Parcelable
