package com.brivirix.hd3.domain.model

enum class UIPane {
    OnePane,
    TwoPane,
    TodoDetailPane,
    MailDetailPane
}
