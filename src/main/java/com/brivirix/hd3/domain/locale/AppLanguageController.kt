/*
 * Read-only contract that exposes the app language currently in effect as an AppLanguage.
 */
package com.brivirix.hd3.domain.locale

interface AppLanguageController {
    val currentLanguage: AppLanguage
}
