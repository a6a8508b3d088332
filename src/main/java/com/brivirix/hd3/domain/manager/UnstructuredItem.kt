/*
 * Pairs a slash-separated display name with a server id, as input to UnstructuredToTree.
 */
package com.brivirix.hd3.domain.manager

data class UnstructuredItem(val displayName: String, val serverId: String)
