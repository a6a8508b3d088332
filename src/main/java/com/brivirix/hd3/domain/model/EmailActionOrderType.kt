/*
 * Names two kinds, Detail and List, with no behaviour of their own.
 */
package com.brivirix.hd3.domain.model

enum class EmailActionOrderType {
    Detail,
    List
}
