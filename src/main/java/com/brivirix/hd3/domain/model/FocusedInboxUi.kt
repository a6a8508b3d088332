/*
 * Holds the three string resources for the unsupported, change and title texts of the focused
 * inbox.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.manager.StringResId

data class FocusedInboxUi(val unsupportFocusedInboxString: StringResId,
                          val changeFocusedInboxString: StringResId,
                          val focusedInboxTitle: StringResId,
)
