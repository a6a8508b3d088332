/*
 * Marker interface with no members, so any attachment type can travel as Parcelable.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

interface AttachmentContract : Parcelable
