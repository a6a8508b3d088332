/*
 * Maps each web destination to its relative path string.
 */
package com.brivirix.hd3.domain.model

public enum class WebPathType(val path: String) {
    Payment("payment"),
    Device("device"),
    Account("account/profile");
}
