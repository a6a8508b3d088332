/*
 * Reads or writes the Gmail vacation responder and returns user details through two legacy worker
 * classes. A new worker is created on every call from the inherited context, account and factory,
 * so no worker state carries over between calls.
 */
package com.brivirix.hd3.api.gsuite.handler;

import android.content.Context;
import android.os.Bundle;

import com.brivirix.hd3.api.base.ops.SettingOperation;
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException;
import com.brivirix.hd3.api.gsuite.legacy.GmailSendAsWorker;
import com.brivirix.hd3.api.gsuite.legacy.GmailVacationWorker;
import com.brivirix.hd3.api.gsuite.ops.GmailOperation;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.OOFContentEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GmailSettingOperation extends GmailOperation implements SettingOperation {

    public GmailSettingOperation(Context context, AccountEntity account, CommandAlarm alarm,
                                 DomainFactory factory) {
        super(context, account, alarm, factory);
    }

    @Nullable
    @Override
    public Pair<Integer, OOFContentEntity> doOOF(@NotNull Method method, @Nullable OOFContentEntity content) {
        GmailVacationWorker vacationWorker = new GmailVacationWorker(mContext, mAccount, mDomainFactory);
        // GET yields (-1, vacation) on success. If the worker throws GoogleResponseException, it
        // yields (the exception's status code, null) instead.
        if (method == Method.GET) {
            try {
                OOFContentEntity vacation = vacationWorker.getVacation();
                return new Pair<Integer, OOFContentEntity>(-1, vacation);
            } catch (GoogleResponseException e) {
                e.printStackTrace();
                return new Pair<>(e.getStatusCode(), null);
            }

        } else if (method == Method.SET) {
            // SET passes content through even when it is null, and pairs whatever status
            // setVacation reports with no entity.
            return new Pair<>(vacationWorker.setVacation(content), null);
        }
        // Any other Method value throws the throwable that NPDebug.shouldNotBeHere() returns.
        throw NPDebug.shouldNotBeHere();
    }

    @NotNull
    @Override
    public Bundle doUserInformation(@NotNull Method method, @Nullable String emailAddress) {
        GmailSendAsWorker gmailSendAsWorker = new GmailSendAsWorker(mContext, mAccount, mDomainFactory);
        // The same getUserInformation call is made for every method and email address.
        return gmailSendAsWorker.getUserInformation();
    }

}
