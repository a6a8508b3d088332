package com.brivirix.hd3.domain.entity.consts

object EmailCalendarStatus {
    /**
     * 초대 메일이 메일 동기화시에 가져와진 경우, Calendar 동기화가 성공 전까지 none로 설정된다.
     */
    const val FLAG_CALENDAR_LOADED_NONE = 0

    /**
     * 부분적으로 calendar 동기화된 상태.
     */
    const val FLAG_CALENDAR_LOADED_PARTIAL = 1

    /**
     * 이 flag가 설정될때는, 메일에 대응하는 calendar event가 이미 갖고 있는 경우임을 의미한다.
     */
    const val FLAG_CALENDAR_LOADED_COMPLETE = 2
    /**
     * This is a fourth state, not a bit, so the status holds exactly one value from 0 to 3.
     */
    const val FLAG_SHARE_CALENDAR_LOADED_PARTIAL = 3
}
