/*
 * Gives each test method a Robolectric class loader setup that leaves the Apache HTTP classes to
 * the ordinary class path.
 */
package com.rework.replacement.ews

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric for the tests of the EWS client: Android's framework jar carries a few old Apache
 * HttpClient classes (org.apache.http) that differ from the HttpClient 4 the EWS library runs on,
 * so that package is loaded from the test's class path, where HttpClient 4 comes first (pom.xml).
 * (The class named too keeps this configuration's sandbox apart from the default one.)
 */
class ExchangeTestRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    /**
     * Starts from the default configuration for the method, so its other settings are kept. It
     * then adds the package prefix and one class to what Robolectric must not load itself.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
            .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier").build()
}
