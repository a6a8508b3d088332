/*
 * Reads a temporary file's bytes unchanged and deletes the file when the stream is closed.
 */
package com.brivirix.hd3.domain.utils;

import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.FilterInputStream;
import java.io.IOException;

public class BinaryTempFileInputStream extends FilterInputStream
{
    private IFile         mFile;

    public BinaryTempFileInputStream(IFile file) throws IOException
    {
        super(file.newBufferedInputStream());

        mFile = file;
    }

    @Override
    public void close() throws IOException
    {
        super.close();

        // The exists check lets a repeated close skip deleting a file that is already gone.
        if (mFile.exists()) {
            mFile.delete();
        }
    }
}
