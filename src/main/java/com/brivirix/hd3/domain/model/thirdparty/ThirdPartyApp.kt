/*
 * Builds the sign-in entry URL for a third-party app, choosing the development or production host
 * by devMode and putting the token into the query string.
 */
package com.brivirix.hd3.domain.model.thirdparty

import com.brivirix.hd3.domain.debug.NPDebug

enum class ThirdPartyApp {
    OfficeNote,
    DarkWeb;

    fun buildUrl(token: ThirdPartyToken, devMode: Boolean): String {
        return when (this) {
            OfficeNote -> {
                // Token bytes are decoded as UTF-8 text and inserted as is.
                if (devMode) {
                    "https://m-dev.officenote.co.kr/auth/entry?app=rendavan&token=${String(token.byteArray)}"
                } else {
                    "https://m.officenote.co.kr/auth/entry?app=rendavan&token=${String(token.byteArray)}"
                }
            }
            DarkWeb -> {
                throw NPDebug.shouldNotBeHere()
            }
        }
    }
}
