/*
 * Gives the Google converters the IMAP converter base, passing the collection id and item class
 * straight through.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;

/**
 * The Google converters' base: the same single-collection Sync builder as IMAP's.
 */
abstract public class AbstractEasConverter<T> extends com.brivirix.hd3.api.imap.worker.converter.AbstractEasConverter<T> {

    protected AbstractEasConverter(String collectionId, ClassElement classType) {
        super(collectionId, classType);
    }
}
