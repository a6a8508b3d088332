package com.brivirix.hd3.domain.status

object TruncationStatus {
    // Value constants
    const val TRUNCATION_ALL = 0
    /**
     * These indexes differ from MimeTruncationStatus: the 5120 limit is 4 here but 2 there.
     */
    const val TRUNCATION_OVER_512 = 1
    const val TRUNCATION_OVER_1024 = 2
    const val TRUNCATION_OVER_2048 = 3
    const val TRUNCATION_OVER_5120 = 4
    const val TRUNCATION_OVER_10240 = 5
    const val TRUNCATION_OVER_20480 = 6
    const val TRUNCATION_OVER_51200 = 7
    const val TRUNCATION_OVER_102400 = 8
    const val TRUNCATION_NONE = 9
    const val TRUNCATION_NONE_LIMITED_SIZE = 10

    /**
     * Codes stop at 11. The size constants below are bytes, for example 10 × 1024 = 10240 and 500
     * × 1024 = 512000.
     */
    const val TRUNCATION_NONE_EVENT_LIMITED_SIZE = 11

    // sync 시 최대 body 크기 10 KB
    const val TRUNCATION_SIZE_FOR_SYNC = 10240

    // fetch시 최대로 가저올 수 있는 크기는 500 KB
    const val TRUNCATION_SIZE_FOR_FETCH = 512000

    // 검색되는 본문 글자 수는 5 KB
    const val TRUNCATION_SIZE_FOR_SEARCH = 5120
}
