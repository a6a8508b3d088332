package com.brivirix.hd3.domain.model.smime;

public enum  SMIMEModule {
    OpenSSL, BouncyCastle, SmartCard;

    /**
     * Indexes values() by ordinal, so 0 is OpenSSL and 2 is SmartCard; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SMIMEModule from(int ordinal) {
        return SMIMEModule.values()[ordinal];
    }

}
