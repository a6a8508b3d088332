/*
 * Runs one token update and returns its packed auth string and token.
 */
package com.brivirix.hd3.domain.oauth.updater;

public interface ITokenUpdater {
    NxAuthTokenUpdater.Result update();
}
