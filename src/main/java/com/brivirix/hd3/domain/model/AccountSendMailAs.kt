/*
 * Pairs an account with its optional send-as setting.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.virtual.Account

data class AccountSendMailAs(
    val account: Account,
    val sendMailAs: SendMailAs?
)
