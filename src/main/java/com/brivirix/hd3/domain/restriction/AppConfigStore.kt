/*
 * Contract for one source of configuration bundles, loaded, restored, saved or refreshed through a
 * compliance downloader.
 */
package com.brivirix.hd3.domain.restriction

import android.os.Bundle

import com.brivirix.hd3.domain.manager.ComplianceDownloader
import com.brivirix.hd3.domain.model.AppConfigStoreType

interface AppConfigStore {
    val mergeSupported: Boolean

    fun isPersonal(): Boolean

    val type: AppConfigStoreType
    val active: Boolean

    val canRefreshAppConfig: Boolean

    fun load(): Bundle
    fun restore(): Bundle
    fun save(bundle: Bundle)
    fun refresh(loader: ComplianceDownloader): Bundle
    fun toLog(): String?
    fun clearData()
    /**
     * A bundle needs a host key under either name, and the enterprise server address too when NFAL
     * is supported. For example, only AppServiceHosts with isSupportNFAL false passes.
     */
    fun isValid(bundle: Bundle, isSupportNFAL: Boolean): Boolean {
        if (!bundle.containsKey("AppServiceHost") && !bundle.containsKey("AppServiceHosts")) {
            return false
        }
        if (isSupportNFAL) {
            if (!bundle.containsKey("AppEnterpriseServerAddr")) {
                return false
            }
        }
        return true
    }
}
