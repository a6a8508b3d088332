package com.brivirix.hd3.domain.model.notification

/**
 * 알림 설정시 기본값이 지정되지 않았을 경우 사용된다.
 */
data class DoNotDisturbDefault(
    val default: UiDoNotDisturb,
    val defaultDoNotDisturb: DoNotDisturbSchedule,
    val defaultWorkingHoursDoNotDisturb: DoNotDisturbSchedule
)
