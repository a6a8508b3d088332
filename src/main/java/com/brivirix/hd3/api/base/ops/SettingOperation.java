/*
 * Method chooses GET or SET for both calls. doOOF returns an Integer paired with the out-of-office
 * content, and doUserInformation returns its data in a Bundle.
 */
package com.brivirix.hd3.api.base.ops;

import android.os.Bundle;

import com.brivirix.hd3.domain.entity.OOFContentEntity;

import kotlin.Pair;

/**
 * Reads or writes the account's settings on the server: the out-of-office reply and the user
 * information.
 */
public interface SettingOperation {
    enum Method {
        GET,
        SET
    }

    Pair<Integer, OOFContentEntity> doOOF(Method method, OOFContentEntity content);

    Bundle doUserInformation(Method method, String emailAddress);
}
