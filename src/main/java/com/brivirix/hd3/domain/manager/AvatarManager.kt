/*
 * Looks up a nullable avatar bitmap either for a chat member or by display name and email.
 */
package com.brivirix.hd3.domain.manager

import android.graphics.Bitmap
import com.brivirix.hd3.domain.entity.ChatMemberEntity

interface AvatarManager {
    fun findPhoto(chatMember: ChatMemberEntity?): Bitmap?
    fun findPhotoLocal(displayName: String?, email: String): Bitmap?
}
