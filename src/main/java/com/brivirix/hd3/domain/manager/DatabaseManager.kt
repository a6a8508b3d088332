package com.brivirix.hd3.domain.manager

interface DatabaseManager {
    /**
     * 디비가 암호화 되었는지 확인 한다.
     */
    fun isEncryption(): Boolean

    /**
     * Both switches return a nullable Boolean, so callers must handle null as well as false.
     */
    suspend fun changeToSecureDatabase(): Boolean?

    suspend fun changeToPlainDatabase(): Boolean?
}
