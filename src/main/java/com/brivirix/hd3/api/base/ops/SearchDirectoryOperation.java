/*
 * offset and limit page through the matches; the photo flag is passed along with the query.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.model.GalResult;

/**
 * Searches the organisation's address list.
 */
public interface SearchDirectoryOperation {
    GalResult search(String filter, int offset, int limit, boolean photo);
}
