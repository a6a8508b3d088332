/*
 * Pairs each of two message kinds with a fixed class-name string.
 */
package com.brivirix.hd3.domain.model.rubus

enum class RubusMessageClass(val className: String) {
    Filed("IPM.Note.WorkSite.Ems.Filed"),
    Sent("IPM.Note.WorkSite.EMS.Sent")
}
