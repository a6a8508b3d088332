/*
 * Listener contract for ad loading indicators and full-screen ad events, with errors passed as
 * plain strings.
 */
package com.brivirix.hd3.domain.manager

interface AdMobListener {
    fun showLoading()
    fun hideLoading()

    fun onAdShowedFullScreenContent()

    fun onAdFailedToShowFullScreenContent(error: String)

    fun onAdDismissedFullScreenContent(reward: Int)

    fun onAdFailedToLoad(error: String)
}
