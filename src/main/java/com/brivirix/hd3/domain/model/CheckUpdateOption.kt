package com.brivirix.hd3.domain.model

enum class CheckUpdateOption {
    WhenRunningTheApp, // 앱이 실행될 동안에만 업데이트 체크함.
    Daily, // 하루에 한번 체크
    Weekly, // 매주 한번
    Monthly; // 매달 한번

    /**
     * Only WhenRunningTheApp is false; the other options are scheduled periodic checks.
     */
    val isPolling: Boolean
        get() = when (this) {
            Daily, Weekly, Monthly -> true
            else -> false
        }
}
