/*
 * Contract for initializing ads and for loading, checking and showing rewarded ads; initialization
 * and loading suspend.
 */
package com.brivirix.hd3.domain.manager

interface AdMobManager {
    val rewardedAmount: Int?
    fun showRewarded(resetValue: Boolean)
    fun checkRewardedAd(resetValue: Boolean)
    suspend fun initializeAdMob()
    suspend fun loadRewardedAd()
}
