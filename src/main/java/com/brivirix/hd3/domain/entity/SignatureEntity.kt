/*
 * Stored email signature extending Entity, with optional server id, title, body data, snippet,
 * email and images. It also carries default, delete and dirty flags, integer flags and a
 * timestamp.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.signature.SignatureServerId

interface SignatureEntity: Entity {

  var uid: String?
  var signatureData: String?
  var signatureTitle: String?
  var timeStamp: Long
  var flags: Int
  var snippet: String?
  var email: String?
  var signatureServerId: SignatureServerId?
  var deleteFlag: Boolean
  var defaultFlag: Boolean
  var dirty: Boolean
  var images: String?
}
