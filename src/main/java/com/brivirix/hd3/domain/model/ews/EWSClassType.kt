/*
 * The first four stand for one folder class each; only ALL_SHARED_FOLDERS spans several.
 */
package com.brivirix.hd3.domain.model.ews

/**
 * The Exchange folder classes (IPF.Note, IPF.Appointment, IPF.Contact, IPF.Task) that a sync
 * asks for; ALL_SHARED_FOLDERS stands for every class of the folders shared with the user.
 */
enum class EWSClassType {
    IPFNote,
    IPFAppointment,
    IPFContact,
    IPFTask,
    ALL_SHARED_FOLDERS,
}
