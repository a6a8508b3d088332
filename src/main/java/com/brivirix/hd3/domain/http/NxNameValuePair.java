/*
 * Read-only contract exposing a name and its value as strings.
 */
package com.brivirix.hd3.domain.http;

public interface NxNameValuePair {
    String getName();

    String getValue();
}
