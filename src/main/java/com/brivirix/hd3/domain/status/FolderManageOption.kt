package com.brivirix.hd3.domain.status

/**
 * AllSupported adds root subfolders on top of everything PartialSupport allows.
 */
enum class FolderManageOption {
    AllSupported, // Add, rename, delete folders, Add subfolder to root folder
    PartialSupport, // Add, rename, delete folders
    NotSupported, // Can not create, update user folder
    ;

    companion object {
        /**
         * ewsFlags is only read when accountType is 2. For every other type, the result depends on
         * supportFolderManage alone.
         */
        @JvmStatic
        fun of(accountType: Int, supportFolderManage: Boolean, ewsFlags: Int): FolderManageOption {
            // Account type 2 depends on the EWS capability flags
            if (accountType == 2) {
                return if (supportFolderManage) {
                    // With folder management supported, only the CREATE_ROOT_SUBFOLDER bit
                    // separates AllSupported from PartialSupport.
                    if (EWSCapability.CREATE_ROOT_SUBFOLDER.isUse(ewsFlags)) {
                        FolderManageOption.AllSupported
                    } else {
                        FolderManageOption.PartialSupport
                    }
                } else {
                    FolderManageOption.NotSupported
                }
            } else {
                // Other account types never return PartialSupport, whatever ewsFlags holds.
                return if (supportFolderManage)
                    FolderManageOption.AllSupported
                else
                    FolderManageOption.NotSupported
            }
        }
    }
}
