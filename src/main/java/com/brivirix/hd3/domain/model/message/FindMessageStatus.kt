/*
 * Lookup outcomes: Found pairs with Success, Loading with Loading, others with Failed.
 */
package com.brivirix.hd3.domain.model.message

enum class FindMessageStatus {
    Loading,
    Found,
    Invalid,
    NotFound,
    FoundInTrash,
    Failed
}
