/*
 * Declares one compile-time application name constant for this package.
 */
package com.brivirix.hd3.api.gsuite

const val APP_NAME = "RendaVan"
