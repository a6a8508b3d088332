/*
 * Extension functions that convert office note service models (spaces, pages, documents and
 * bookmarks) into UI item types, plus a helper that reduces a URL string to its scheme and host.
 * Each mapper copies fields one to one and renames a few. Document and bookmark mappers also turn
 * each path entry into a PagePath, and the bookmark mapper flattens its share flags.
 */
package com.brivirix.hd3.domain.model.officenote

import com.rework.foundation.service.officenote.api.DocumentResponse
import com.rework.foundation.service.officenote.api.OfficeNoteBookmark
import com.rework.foundation.service.officenote.model.OfficeNotePage
import com.rework.foundation.service.officenote.model.OfficeNoteSpace
import java.net.URL

/**
 * URL에서 프로토콜과 호스트만 남긴 주소를 리턴
 */
fun String.extractMainDomain(): String {
    val parsedUrl = URL(this)
    return parsedUrl.protocol + "://" + parsedUrl.host
}

/**
 * OfficeNoteSpace를 UI에서 사용하는 아이템으로 변환한다.
 */
fun OfficeNoteSpace.toItem(): SpaceItem {
    return SpaceItem(
        uid = uuid,
        name = name,
        type = type,
        role = role
    )
}

/**
 * OfficeNotePage를 UI에서 사용하는 아이템으로 변환한다.
 */
fun OfficeNotePage.toItem(): PageItem {
    return PageItem(
        uid = uuid,
        name = title,
        type = type,
        createdById = createById,
        createdByName = createByName,
        parentId = parentId,
        createdAt = createdAt,
        updatedAt = updatedAt,
        isLeaf = isLeaf
    )
}

/**
 * DocumentResponse를 UI에서 사용하는 아이템으로 변환한다.
 */
fun DocumentResponse.toItem(): DocumentItem {
    return DocumentItem(
        uid = uuid,
        name = title,
        cursor = cursor,
        url = url,
        dtCreate = dt_create,
        private = private,
        paths = paths?.map {
            // A null paths list stays null rather than becoming empty; each entry keeps only its
            // title and uuid, in the same order.
            PagePath(
                title = it.title,
                uuid = it.uuid
            )
        }
    )
}

/**
 * OfficeNoteBookmark을 UI에서 사용하는 아이템으로 변환한다.
 */
fun OfficeNoteBookmark.toItem(): DocumentBookmarkItem {
    // Unlike DocumentResponse, the bookmark carries share_info, whose two flags are copied into
    // flat isShared and isWebShared fields; there is no private field here.
    return DocumentBookmarkItem(
        uid = this.uuid,
        name = this.title,
        cursor = cursor,
        url = url,
        dtCreate = dt_create,
        paths = paths?.map {
            PagePath(
                title = it.title,
                uuid = it.uuid
            )
        },
        isShared = share_info.isShared,
        isWebShared = share_info.isWebShared
    )
}
