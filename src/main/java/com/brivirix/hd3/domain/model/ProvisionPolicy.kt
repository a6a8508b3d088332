/*
 * Holds device and mail policy settings as plain mutable properties with no logic of its own.
 * Every property is nullable and starts as null, so an instance can tell a setting that was never
 * assigned apart from one set to false or 0. Numeric settings are kept as Int, and the password
 * rule uses the nested PasswordMode enum.
 */
package com.brivirix.hd3.domain.model

class ProvisionPolicy {
    var dontAllowCamera: Boolean? = null
    var dontAllowAttachments: Boolean? = null
    var dontAllowHtml: Boolean? = null
    var dontAllowSimpleDevicePassword: Boolean? = null
    var dontAllowStorageCard: Boolean? = null
    var dontAllowUnsignedApplications: Boolean? = null
    var dontAllowWiFi: Boolean? = null
    var dontAllowTextMessaging: Boolean? = null
    var dontAllowIrDA: Boolean? = null
    var dontAllowDesktopSync: Boolean? = null
    var dontAllowBrowser: Boolean? = null
    var dontAllowConsumerEmail: Boolean? = null
    var dontAllowRemoteDesktop: Boolean? = null
    var dontAllowInternetSharing: Boolean? = null
    var dontAllowPop3Imap: Boolean? = null
    var dontAllowUnsignedInstallationPackages: Boolean? = null
    var requireManualSyncWhenRoaming: Boolean? = null
    var maxAttachmentSize: Int? = null
    var maxEmailBodyTruncationSize: Int? = null
    var maxEmailHTMLBodyTruncationSize: Int? = null
    var maxEmailAgeFilter: Int? = null
    var maxCalendarAgeFilter: Int? = null
    var passwordRecoveryEnabled: Boolean? = null
    var requireDeviceEncryption: Boolean? = null
    /**
     * This is an Int rather than a Boolean, so the setting can hold more than two states.
     */
    var allowBluetooth: Int? = null
    var requireEncryptedSMIMEMessages: Boolean? =null
    var allowSMIMESoftCerts: Boolean? = null
    var allowSMIMEEncryptionAlgorithmNegotiation: Int? = null
    var requireSignedSMIMEMessages: Boolean? = null
    var requireSignedSMIMEAlgorithm: Int? = null
    var requireEncryptionSMIMEAlgorithm: Int? = null
    var requireEncryptionExternal: Boolean? = null

    var maxScreenLockTime: Int? = null
    var passwordMode: PasswordMode? = null
    var requireRemoteWipe: Boolean? = null
    var requireAccountOnlyRemoteWipe: Boolean? = null

    var passwordExpirationDays: Int? = null
    var passwordHistory: Int? = null
    var alphanumericDevicePasswordRequired: Boolean? = null

    var passwordMaxFails: Int? = null
    var passwordMinLength: Int? = null
    var passwordComplexChars: Int? = null

    /**
     * Each mode carries an explicit Int in value: 0, 1 and 2, in declaration order. No lookup from
     * an Int back to a mode is defined here.
     */
    enum class PasswordMode(val value: Int){
        None(0), Simple(1), Strong(2)
    }
}
