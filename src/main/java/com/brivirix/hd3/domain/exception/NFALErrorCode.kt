/*
 * Lists the failure kinds an NFALException can carry. NFALException turns ErrorWorkspaceExpired
 * into its isExpired flag and a distinct messaging code, and treats ErrorAccessDenied and
 * ErrorChangedEnterpriseSrv as access denied.
 */
package com.brivirix.hd3.domain.exception

enum class NFALErrorCode {
    ErrorPublicKey,
    ErrorEmptyPublicKey,
    ErrorRegister,
    ErrorUserAccountLimit,
    ErrorLicense,
    ErrorInvalidRefreshToken,
    ErrorInvalidAccount,
    ErrorNoRegister,
    ErrorNoSupported,
    ErrorNoPaymentInfo,
    ErrorNoWorkspaceId,
    ErrorWorkspaceListFail,
    ErrorNetworkIssue,
    ErrorUnknown,
    ErrorBillingDisconnect,
    ErrorBillingSetup,
    ErrorResponse,
    ErrorUpdateAccount,
    ErrorUpdateDevice,
    ErrorReUpdateDevice,
    ErrorOwnerEmailCheck,
    ErrorAccessDenied,
    ErrorChangedEnterpriseSrv,
    ErrorChangeWorkspace,
    ErrorOTP,
    ErrorWorkspaceId,
    ErrorNoAccount,
    ErrorChangeExpiredWorkspace,
    ErrorFileExist,
    ErrorFileNotExist,
    ErrorInterrupted,
    ErrorChatMessage,
    ErrorNotExistOrLeaveMember,
    ErrorUploadUserPhoto,
    ErrorChatWithCode,
    ErrorNeedLogin,
    ErrorRemoteConfig,
    /**
     * Unlike its neighbours this entry has no Error prefix, so code matching names by prefix must
     * list it separately.
     */
    CancelRemoteConfig,
    ErrorLoginVerify,
    ErrorWorkspaceExpired,
}
