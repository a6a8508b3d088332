/*
 * Enum of selectable app languages, with a Default entry alongside the specific ones.
 */
package com.brivirix.hd3.domain.locale

enum class AppLanguage {
    Default,
    English,
    German,
    Turkish,
    Japanese,
    French,
    Dutch,
    SimplifiedChinese,
    Korea
}
