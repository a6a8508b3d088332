/*
 * Lists the outcomes a file picker flow can report: loading, success, or a specific kind of
 * failure.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

enum class FilePickerResponseStatus {
    Load,
    Success,
    ErrorCloudStorage,
    ErrorSessionIsTimeout,
    ErrorNetwork,
    FailUpload,
    FailCreateViewer,
    PickerIsCurrentlyUnavailable,

    ErrorNeedLogin
}
