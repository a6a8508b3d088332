/*
 * Checks a category list for the Important system label by sync id; an empty list yields false.
 */
@file:JvmName("CategoryKt")

package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.model.SystemLabel

fun List<Category>.hasImportant(): Boolean =
    any { it.syncId == SystemLabel.Important.value }
