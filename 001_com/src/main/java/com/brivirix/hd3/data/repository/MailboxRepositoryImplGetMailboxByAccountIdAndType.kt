package com.brivirix.hd3.data.repository

import com.brivirix.hd3.data.model.MailboxProxy
import com.brivirix.hd3.data.model.mapper.mailboxMapper
import kotlin.jvm.functions.FunctionN

/**
 * Converts one mailbox row to a MailboxProxy. The positions follow mailboxMapper's parameter
 * order, so any change there must also be made in both invoke overloads and in arity.
 */
internal object MailboxRepositoryImplGetMailboxByAccountIdAndType : FunctionN<MailboxProxy> {
    /**
     * FunctionN represents function types with over 22 parameters. This number must equal the size
     * required by the vararg invoke.
     */
    override val arity: Int = 49

    override fun invoke(vararg args: Any?): MailboxProxy {
        // A wrong argument count is rejected here with IllegalArgumentException, before any cast
        // is attempted.
        require(args.size == 49) { "Expected 49 arguments" }
        // The fifteen non-null positions (0, 6, 14, 17, 21, 22, 26 to 33, 40) are taken as Number
        // and widened, so an Int 4 becomes 4L, while a null throws. Nullable positions cast
        // straight to Long? or String?: null is accepted, but an Int at a Long? position throws
        // ClassCastException.
        return mailboxMapper((args[0] as Number).toLong(), args[1] as String?, args[2] as String?, args[3] as String?, args[4] as Long?, args[5] as Long?, (args[6] as Number).toLong(), args[7] as Long?, args[8] as String?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as Long?, args[13] as Long?, (args[14] as Number).toLong(), args[15] as Long?, args[16] as String?, (args[17] as Number).toLong(), args[18] as Long?, args[19] as Long?, args[20] as Long?, (args[21] as Number).toLong(), (args[22] as Number).toLong(), args[23] as Long?, args[24] as String?, args[25] as Long?, (args[26] as Number).toLong(), (args[27] as Number).toLong(), (args[28] as Number).toLong(), (args[29] as Number).toLong(), (args[30] as Number).toLong(), (args[31] as Number).toLong(), (args[32] as Number).toLong(), (args[33] as Number).toLong(), args[34] as String?, args[35] as String?, args[36] as String?, args[37] as String?, args[38] as Long?, args[39] as Long?, (args[40] as Number).toLong(), args[41] as String?, args[42] as String?, args[43] as Long?, args[44] as String?, args[45] as String?, args[46] as String?, args[47] as String?, args[48] as String?)
    }

    /**
     * Typed overload in the same order. Types are checked at compile time, so no casts happen
     * here.
     */
    fun invoke(
        key_0: Long,
        serverId_1: String?,
        displayName_2: String?,
        parentServerKey_3: String?,
        parentId_4: Long?,
        accountId_5: Long?,
        type_6: Long,
        totalUnreadCount_7: Long?,
        flags_8: String?,
        messageCount_9: Long?,
        receiveFoldersCount_10: Long?,
        flagFavorite_11: Long?,
        flag_12: Long?,
        flagRead_13: Long?,
        sortWeight_14: Long,
        thumbnail_15: Long?,
        changeKey_16: String?,
        folderId_17: Long,
        defaultTag_18: Long?,
        lastAutoTagTime_19: Long?,
        sortIndex_20: Long?,
        minSyncLookBack_21: Long,
        syncLookBack_22: Long,
        invalidated_23: Long?,
        syncEtags_24: String?,
        errorCount_25: Long?,
        defaultSortKey_26: Long,
        opsCount_27: Long,
        orderId_28: Long,
        selectedCategoryId_29: Long,
        itemCount_30: Long,
        selectedCategorySort_31: Long,
        selectedCategoryType_32: Long,
        unreadServerId_33: Long,
        tempUuid_34: String?,
        syncIecCloudId_35: String?,
        syncIcsCloudId_36: String?,
        fullFilePath_37: String?,
        lastAccessed_38: Long?,
        fileSize_39: Long?,
        smartFolder_40: Long,
        filterSmartFolderInfo_41: String?,
        ruleJson_42: String?,
        order_43: Long?,
        parentIdStrings_44: String?,
        systemIdStrings_45: String?,
        deviceGroupId_46: String?,
        connectedSiteId_47: String?,
        mailboxUrl_48: String?,
    ): MailboxProxy = mailboxMapper(
        key_0,
        serverId_1,
        displayName_2,
        parentServerKey_3,
        parentId_4,
        accountId_5,
        type_6,
        totalUnreadCount_7,
        flags_8,
        messageCount_9,
        receiveFoldersCount_10,
        flagFavorite_11,
        flag_12,
        flagRead_13,
        sortWeight_14,
        thumbnail_15,
        changeKey_16,
        folderId_17,
        defaultTag_18,
        lastAutoTagTime_19,
        sortIndex_20,
        minSyncLookBack_21,
        syncLookBack_22,
        invalidated_23,
        syncEtags_24,
        errorCount_25,
        defaultSortKey_26,
        opsCount_27,
        orderId_28,
        selectedCategoryId_29,
        itemCount_30,
        selectedCategorySort_31,
        selectedCategoryType_32,
        unreadServerId_33,
        tempUuid_34,
        syncIecCloudId_35,
        syncIcsCloudId_36,
        fullFilePath_37,
        lastAccessed_38,
        fileSize_39,
        smartFolder_40,
        filterSmartFolderInfo_41,
        ruleJson_42,
        order_43,
        parentIdStrings_44,
        systemIdStrings_45,
        deviceGroupId_46,
        connectedSiteId_47,
        mailboxUrl_48,
    )
}
