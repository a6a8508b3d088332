package com.rework.foundation.service.officenote

/** Client of the notes service; no caller uses a member yet. */
interface OfficeNoteManager
