/*
 * Join record linking a user key to a department key within an account, with an ordering position.
 */
package com.brivirix.hd3.domain.entity

interface OrganizationUserBridgeEntity {
  var rawId: Long
  var accountKey: Long
  var userKey: Long
  var departmentKey: Long
  var position: Int
}
