/*
 * Two-value enum choosing between a default and a simple setting style.
 */
package com.brivirix.hd3.domain.model

enum class SettingStyle {
    Default,
    Simple
}
