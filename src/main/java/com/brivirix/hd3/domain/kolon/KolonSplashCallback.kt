/*
 * Lets an implementer receive pre-login outcomes, errors, loading-state changes, a differing login
 * email and a bitmap.
 */
package com.brivirix.hd3.domain.kolon

import android.graphics.Bitmap

interface KolonSplashCallback {
    fun onPreLoginGoLogin()
    fun onPreLoginSuccess()
    fun onPreLoginError(error: Exception, message: String)
    fun onNetworkError()
    fun showLoading(show: Boolean)
    fun showDifferentLoginId(email: String)
    fun onBusinessImageReceived(bitmap: Bitmap)
}
