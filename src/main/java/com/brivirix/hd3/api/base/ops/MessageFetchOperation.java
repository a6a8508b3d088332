/*
 * Read getFile and getEncryptFile only after performSync has returned 0. Before that, nothing is
 * promised about what they hold.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

/**
 * Downloads a whole message; after a successful performSync (status 0) the files hold it.
 */
public interface MessageFetchOperation {
    int performSync(MessageEntity message);

    IFile getFile();

    IFile getEncryptFile();
}
