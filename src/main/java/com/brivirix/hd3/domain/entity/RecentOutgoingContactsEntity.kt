/*
 * Record of a display name and email address an account recently sent to, with a timestamp.
 */
package com.brivirix.hd3.domain.entity

interface RecentOutgoingContactsEntity {
  var rawId: Long
  var accountId: Long
  var displayName: String?
  var emailAddress: String?
  var timestamp: Long
}
