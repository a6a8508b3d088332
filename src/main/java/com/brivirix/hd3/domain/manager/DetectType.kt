/*
 * Three detection modes: a default one, EAS and IMAP.
 */
package com.brivirix.hd3.domain.manager

enum class DetectType {
    Default,
    Eas,
    Imap
}
