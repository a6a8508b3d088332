/*
 * The outcome every EWS task reports, as an error code and the exception behind it.
 */
package com.brivirix.hd3.api.ews.task

/**
 * What one EWS task came back with: 0, or the error the server answered for the operation (3 when
 * the sync state it was given is no longer valid), and the exception behind it.
 */
interface EWSTaskResult {
    var errorCode: Int
    var exception: Exception?
}

/**
 * A task's result that holds nothing but its outcome.
 */
open class EWSTaskResultBase : EWSTaskResult {
    /**
     * Both start clear: code 0 and no exception.
     */
    override var errorCode = 0
    override var exception: Exception? = null
}
