package com.brivirix.hd3.domain.model

enum class CheckUpdateEnable {
    Manually, // 자동 업데이트 체크하지 않음, 매뉴얼하게 체크하도록 변경.
    Automatically //  자동 체크 On (CheckUpdateOption 참조.)
}
