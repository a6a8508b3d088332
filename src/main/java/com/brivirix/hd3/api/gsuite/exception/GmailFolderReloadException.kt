package com.brivirix.hd3.api.gsuite.exception

/**
 * The folder no longer matches the server (e.g. a deleted calendar or list): the folder list is
 * reloaded.
 */
class GmailFolderReloadException(e: Throwable? = null) : Exception(e)
