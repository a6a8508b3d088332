/*
 * Declares one check that reports whether the theme should change.
 */
package com.brivirix.hd3.domain.manager

interface ThemeManager {

    fun shouldBeThemeChanged(): Boolean
}
