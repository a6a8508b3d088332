/*
 * Carries a login outcome as a success flag plus a result code that defaults to 0.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class CloudStorageLogin(
    val success: Boolean,
    val resultCode: Int = 0
) {
    companion object {
        /**
         * Only this code has a private setter, so it can change only from inside this class.
         */
        var REULST_CODE_SUCCESS = 0
            private set
        val REULST_CODE_NOT_HAS_SERVICE_KEY = 1
        val RESULT_CODE_LOGIN_FAIL = 2
    }
}
