/*
 * Setup data that reports whether it belongs to the master setup.
 */
package com.brivirix.hd3.domain.model;

public interface ISetupData {

    boolean isMasterSetup();
}
