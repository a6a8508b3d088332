/*
 * Two browse modes, used as ChatBrowseQueryParams.targetField.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatBrowserMode {
    Browser,
    Query
}
