/*
 * Security policy record extending Entity, holding password rules, size and lookback limits,
 * feature restrictions and S/MIME settings. It also declares operations to apply a compliance
 * policy, normalize values, report whether a passcode is present, and clear the passcode policy or
 * set it from either a global compliance source or an app configuration. setupCompliancePolicy
 * accepts a null compliance and returns a Boolean. The two dPManager values are read-only through
 * this interface, unlike the other fields.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.PasswordType
import com.brivirix.hd3.domain.restriction.AppConfig
import com.brivirix.hd3.domain.restriction.NxCompliance
import com.brivirix.hd3.domain.restriction.NxGlobalCompliance

interface PolicyEntity : Entity {
  var passwordMode: Int
  var passwordMinLength: Int
  var passwordMaxFails: Int
  var passwordExpirationDays: Int
  var passwordHistory: Int
  var passwordComplexChars: Int
  var maxScreenLockTime: Int
  var requireRemoteWipe: Boolean
  var requireEncryption: Boolean
  var requireEncryptionExternal: Boolean
  var requireManualSyncWhenRoaming: Boolean
  var dontAllowCamera: Boolean
  var dontAllowAttachments: Boolean
  var dontAllowHtml: Boolean
  var maxAttachmentSize: Int
  var maxTextTruncationSize: Int
  var maxHtmlTruncationSize: Int
  var maxEmailLookback: Int
  var maxCalendarLookback: Int
  var passwordRecoveryEnabled: Boolean
  var protocolPoliciesEnforced: String?
  var protocolPoliciesUnsupported: String?
  var allowBluetooth: Int
  var dontAllowSimpleDevicePassword: Boolean
  var dontAllowStorageCard: Boolean
  var dontAllowUnsignedApplications: Boolean
  var dontAllowWiFi: Boolean
  var dontAllowTextMessaging: Boolean
  var dontAllowIrDA: Boolean
  var dontAllowDesktopSync: Boolean
  var dontAllowBrowser: Boolean
  var dontAllowConsumerEmail: Boolean
  var dontAllowRemoteDesktop: Boolean
  var dontAllowInternetSharing: Boolean
  var requireEncryptedSMIMEMessages: Boolean
  var allowSMIMESoftCerts: Boolean
  var allowSMIMEEncryptionAlgorithmNegotiation: Int
  var requireSignedSMIMEMessages : Boolean
  var requireSignedSMIMEAlgorithm: Int
  var requireEncryptionSMIMEAlgorithm: Int
  var dontAllowPop3Imap: Boolean
  var dontAllowUnsignedInstallationPackages: Boolean
  var unapprovedInRomApplicationList: String?
  var approvedInRomApplicationList      : String?
  var alphanumericDevicePasswordRequired: Boolean
  var requireAccountOnlyRemoteWipe      : Boolean
  val dPManagerPasswordQuality          : PasswordType
  val dPManagerPasswordExpirationTimeout: Long

  fun setupCompliancePolicy(compliance: NxCompliance?): Boolean
  fun normalize()

  fun clearPasscodePolicy()

  fun hasPasscode(): Boolean

  fun setPasscodePolicy(compliance: NxGlobalCompliance)

  fun setPasscodePolicy(appConfig: AppConfig)

  companion object {
    // Set to U+0001, a non-printing control character, so it is not confused with ordinary visible
    // text inside a delimited string.
    const val POLICY_STRING_DELIMITER = '\u0001'
  }
}
