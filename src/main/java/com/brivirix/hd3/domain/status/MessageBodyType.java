/*
 * Integer codes 0 to 2 naming a message body format.
 */
package com.brivirix.hd3.domain.status;

public class MessageBodyType {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_HTML = 1;
    public static final int TYPE_NATIVE = 2;
}
