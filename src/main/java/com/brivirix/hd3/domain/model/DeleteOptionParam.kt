/*
 * Four delete options; every one except None ends in Sync.
 */
package com.brivirix.hd3.domain.model

enum class DeleteOptionParam {
    None,
    CanSync,
    DraftSync,
    PermanentlySync;
}
