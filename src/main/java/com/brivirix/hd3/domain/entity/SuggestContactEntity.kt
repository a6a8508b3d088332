/*
 * Contact suggestion for an account with a name, email address, VIP flag, rank and reply flag.
 */
package com.brivirix.hd3.domain.entity

interface SuggestContactEntity {
  var accountKey: Long
  var personal: String?
  var emailAddress: String?
  var vip:Boolean
  var rank: Int
  var replyFlag: Int
}
