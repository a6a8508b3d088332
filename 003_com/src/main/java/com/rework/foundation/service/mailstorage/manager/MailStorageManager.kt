package com.rework.foundation.service.mailstorage.manager

/** Client of the mail storage service; no caller uses a member yet. */
interface MailStorageManager
