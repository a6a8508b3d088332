/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

public interface Fetchable {
}
