/*
 * Mutable record of one organization chart department within an account. It points to its parent
 * by server id, lists its ancestor ids and name parts, and carries its members, counts and
 * expanded state.
 */
package com.brivirix.hd3.domain.entity

import com.rework.foundation.model.organizationchart.OrganizationDepartmentMember

interface OrganizationDepartmentEntity {
  var rawId: Long
  var serverId: String
  var parentServerId: String?
  var accountKey: Long
  var name: String
  var description: String
  var position: Int
  var expanded: Boolean
  var hasChildren: Boolean
  var parentServerIds: List<String>
  var fullName: List<String>
  var totalMemberCount: Int
  var members: List<OrganizationDepartmentMember>
}
