/*
 * Reads a temporary file as Base64 text and returns the decoded bytes. The file is deleted when
 * the stream is closed, unless expire is called.
 */
package com.brivirix.hd3.domain.utils;

import android.util.Base64;
import android.util.Base64InputStream;

import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.FilterInputStream;
import java.io.IOException;

public class Base64TempFileInputStream extends FilterInputStream
{
    private IFile         mFile;
    private boolean                mExpire;
    
    public Base64TempFileInputStream(IFile file) throws IOException
    {
        super(new Base64InputStream(file.newBufferedInputStream(), Base64.DEFAULT));
        mFile = file;
        mExpire = false;
    }
    
    // Closes the stream but keeps the temp file
    public void expire() throws IOException
    {
        mExpire = true;
        close();
    }
    
    @Override
    public void close() throws IOException
    {
        super.close();
        
        // expire sets the flag before closing, so a later close also keeps the file. Without
        // expire, the first close deletes the file.
        if (mExpire == false && mFile.exists())
            mFile.delete();
    }
}
