/*
 * Holds an optional requested pane and window class, each null unless given.
 */
package com.brivirix.hd3.domain.model

data class ScreenType(
    val requestPane: AppPane? = null,
    val windowClass: AppWindowClass? = null
)
