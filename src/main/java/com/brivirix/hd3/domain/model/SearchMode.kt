/*
 * Four search scopes, from no search through the current folder and subfolders to everything.
 */
package com.brivirix.hd3.domain.model

enum class SearchMode {
    None,
    Current,
    CurrentAndSubFolder,
    Entire
}
