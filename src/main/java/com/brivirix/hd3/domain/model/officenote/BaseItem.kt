/*
 * Shared base type giving every item a uid, optional name and isSpace flag.
 */
package com.brivirix.hd3.domain.model.officenote

abstract class BaseItem(open val uid: String, open val name: String?, open val isSpace: Boolean)
