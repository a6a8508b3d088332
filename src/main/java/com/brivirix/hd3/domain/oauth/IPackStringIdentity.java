/*
 * Lets a packed-string type check whether it, or a given PackedString, has its required keys.
 */
package com.brivirix.hd3.domain.oauth;

import com.brivirix.hd3.utils.PackedString;

public interface IPackStringIdentity {
    boolean isValid();
    boolean isValid(PackedString ps);
}
