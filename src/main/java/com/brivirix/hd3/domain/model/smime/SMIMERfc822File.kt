package com.brivirix.hd3.domain.model.smime

import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import java.io.File

/**
 * The decrypted RFC 822 message of an S/MIME mail, kept as a cache file per account and message
 * ("<accountId>_<messageId>_smime.rfc822"); every call goes to that file.
 */
class SMIMERfc822File(fileManager: FileManager, accountId: Long, messageId: Long) :
    IFile by fileManager.newCacheFile(File("${accountId}_${messageId}_smime.rfc822"))
