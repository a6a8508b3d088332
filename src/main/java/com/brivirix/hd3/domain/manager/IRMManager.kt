package com.brivirix.hd3.domain.manager

/**
 * refreshIRM returns an Int, while removeProtection reports only a Boolean.
 */
interface IRMManager {
    /**
     * 최신의 IRM 서비스 라이선스를 다운받는다.
     *
     * @param accountId target account id
     */
    fun refreshIRM(accountId: Long): Int

    fun removeProtection(messageId: Long): Boolean
}
