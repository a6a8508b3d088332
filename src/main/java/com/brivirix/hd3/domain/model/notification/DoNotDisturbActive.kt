package com.brivirix.hd3.domain.model.notification

/**
 * 현재 시간에 DND Active 상태를 나타낸다.
 */
enum class DoNotDisturbActive {
    None,
    InActive,
    Active,
    Silent;
}
