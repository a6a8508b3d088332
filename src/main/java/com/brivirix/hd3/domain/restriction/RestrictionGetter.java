/*
 * Supplies an AppConfig through its single get method.
 */
package com.brivirix.hd3.domain.restriction;

public interface RestrictionGetter {

    AppConfig get();
}
