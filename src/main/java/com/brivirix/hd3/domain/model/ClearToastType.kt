package com.brivirix.hd3.domain.model

enum class ClearToastType {
    All, // Clear 버튼으로 제거.
    Undo // Undo 버튼으로 제거됨.
}
