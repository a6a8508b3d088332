/*
 * Result codes for sending mail as another address: one success value and six failure values.
 */
package com.brivirix.hd3.domain.model

enum class SendMailAsCode {
    Success,
    AliasAlreadyExists,
    ErrorUpdateSmtp,
    ErrorAddSmtp,
    ErrorUpdateAlias,
    ErrorAddAlias,
    ErrorNetworkConnected
}
