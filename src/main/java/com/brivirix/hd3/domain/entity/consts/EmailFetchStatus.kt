package com.brivirix.hd3.domain.entity.consts

object EmailFetchStatus {
    /**
     * These are sequential codes, not bits, so the status holds one value from 0 to 4.
     */
    const val FLAG_FETCH_ERROR_NONE = 0

    /**
     * Message body is too large.
     */
    const val FLAG_FETCH_ERROR_BIGGER_MESSAGE = 1

    /**
     * Body was cut off at the maximum truncation size.
     */
    const val FLAG_FETCH_BODY_MAX_TRUNCATION_REACHED = 2

    /**
     * Empty MIME was read.
     */
    const val FLAG_FETCH_EMPTY_MIME = 3

    /**
     * EWS Email body fetch.
     */
    const val FLAG_FETCH_EWS_REQUEST = 4
}
