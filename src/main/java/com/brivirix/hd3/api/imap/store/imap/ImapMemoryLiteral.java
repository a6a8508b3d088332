/*
 * Wraps the byte array that readLiteral filled. getString decodes it as UTF-8 on every call,
 * getAsStream reads over the same array, and once destroy drops the array every accessor fails.
 */
package com.brivirix.hd3.api.imap.store.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A literal ({n} followed by n bytes) kept in memory.
 */
public class ImapMemoryLiteral extends ImapString {
    private byte[] mData;

    ImapMemoryLiteral(byte[] data) {
        mData = data;
    }

    @Override
    public void destroy() {
        mData = null;
        super.destroy();
    }

    @Override
    public String getString() {
        return new String(mData, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] toByteArray() {
        return mData;
    }

    @Override
    public InputStream getAsStream() {
        return new ByteArrayInputStream(mData);
    }

    @Override
    public String toString() {
        // Prints only the size, so logged responses never show literal contents.
        return "{" + mData.length + " byte literal}";
    }
}
