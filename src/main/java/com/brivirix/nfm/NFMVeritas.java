/*
 * Declares a menu visibility query and an integer flags accessor.
 */
package com.brivirix.nfm;

public interface NFMVeritas {
    boolean isShowMenu();
    int getFlags();
}
