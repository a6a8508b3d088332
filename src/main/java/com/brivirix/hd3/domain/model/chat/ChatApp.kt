/*
 * Lists the two chat app values, Unsupported and ReworkApp.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatApp {
    Unsupported,
    ReworkApp;
}
