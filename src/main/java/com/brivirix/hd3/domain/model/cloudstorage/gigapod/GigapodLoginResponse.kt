/*
 * Reports a login outcome as a success flag and a result code, which defaults to 0.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

data class GigapodLoginResponse(val success: Boolean, val resultCode: Int = 0) {

    companion object {
        var REULST_CODE_SUCCESS = 0
            private set

        val RESULT_CODE_LOGIN_FAIL = 1
        val RESULT_CODE_AUTHENTICATION = 2
    }
}
