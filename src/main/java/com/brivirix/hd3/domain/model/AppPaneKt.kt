/*
 * True only when the screen type requests the chat pane.
 */
package com.brivirix.hd3.domain.model

fun ScreenType.isChatPane(): Boolean {
    return this.requestPane == AppPane.ChatPane
}
