/*
 * Lists the four ways a browse can start or continue.
 */
package com.brivirix.hd3.domain.browse

enum class BrowseOption {
    Local, First, Refresh, LoadMore
}
