package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class ChatBrowseRange(
    /*
    Paging에 사용 (현재 위치) , nextPosition의 값을 전달해야함 처음 실행에는 필요없음
     */
    val nextPosition: Int,

    /*
    Paging에 사용 , (현재 페이지) ,nextPage의 값을 전달해야함, 처음 실행에는 필요없음
     */
    val nextPage: Int ,

    /*
    next 페이지 존재 여부
     */
    val hasNext: Boolean,
) : Parcelable {
    companion object {
        /**
         * The default serves the first request, where the position and page are not needed.
         * hasNext starts false.
         */
        val default: ChatBrowseRange = ChatBrowseRange(0, 0, false)
    }
}
