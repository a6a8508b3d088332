package com.brivirix.hd3.domain.model.chat

/**
 * 대화방의 멤버 상태정보.
 */
enum class ChatMemberStatus(val value: Int) {
    /**
     * 이미 탈퇴했거나 강제 퇴장 하게 된 경우.
     */
    Leave(0),
    /**
     * 초대가 정상적으로 수락되었고, 현재 참여자 임을 나타냄.
     */
    Entered(1),
    /**
     * 초대가 되었지만 아직 미수락 상태를 의미함.
     */
    Pending(2),
    /**
     * 멤버가 아닌 사용자임을 나타냄.
     */
    NoExist(-100);

    companion object {
        fun of(value: Int): ChatMemberStatus {
            // Any unrecognised code, NoExist's -100 excepted, falls back to Entered, e.g. of(5)
            // returns Entered.
            return values().firstOrNull { it.value == value } ?: Entered
        }
    }
}
