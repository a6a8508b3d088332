/*
 * Builds the personal-profile configuration, reading its values from a Bundle through
 * AppRestriction. In agent mode it uses isValid() to decide between a valid work mode and
 * permissive market defaults. The constructor fixes the mode and whether any restriction was
 * supplied, then calls setup(), which reads that mode, so both fields must be assigned first.
 * Several overrides return fixed answers in agent mode and defer to the parent otherwise;
 * isPersonalMode is always true.
 */
package com.brivirix.hd3.domain.restriction;

import android.os.Bundle;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.model.AppConfigStoreType;
import com.brivirix.hd3.domain.repository.AccountRepository;

import org.jetbrains.annotations.NotNull;

public class AppPersonalRestriction extends AppRestriction {

    private final boolean mValidMode;
    private final boolean mHasRestriction;

    /**
     * mValidMode is final and computed once here from agent mode and isValid(), so isWorkMode
     * keeps the answer from construction time.
     */
    public AppPersonalRestriction(
            AppConfigStoreType appConfigStoreType,
            DomainFactory domain,
            Bundle restrictions) {
        super(appConfigStoreType, domain.getVendor(), restrictions);
        if (isAgentMode() && isValid()) {
            mValidMode = true;
        } else {
            mValidMode = false;
        }
        // Any entry in the Bundle counts, even one this class never reads. createEmpty passes
        // Bundle.EMPTY, so its result reports no restriction. isEmpty is called on the argument,
        // so a null Bundle is not accepted.
        mHasRestriction = !restrictions.isEmpty();
        // Runs last so that setup() sees mValidMode already assigned.
        setup();
    }

    /**
     * Overwrites the inherited values with permissive defaults. Most sync, sharing, print and
     * export flags are turned on, while IgnoreExchangePolicy, auto config and user biometric
     * unlock are turned off.
     */
    private void setupMarketDefault() {
        mUserReportDiagnosticInfo = true;
        mAllowCalendarSync = true;
        mAllowContactsSync = true;
        mAllowTasksSync = true;
        mAllowNotesSync = true;
        mAllowLogging = true;
        mAllowPrint = true;
        mAllowShareContents = true;
        mAllowShareAttachment = true;
        mAllowSaveAttachment = true;
        mAllowGalShare = true;
        mAllowDeleteOwnAccount = true;
        mAllowNotificationPreview = true;
        mIgnoreExchangePolicy = false;
        mAllowSyncSystemCalendarStorage = true;
        mAllowSyncSystemContactsStorage = true;
        mUserSyncSystemCalendarStorage = true;
        mUserSyncSystemContactsStorage = true;
        mUserInAppCalendarNotification = true;
        mAllowExportMessage = true;
        mAllowAutoConfig = false;
        mAllowReplyOrForwardFromDifferentAccount = true;
        mAllowMultiAccount = true;
        mAppServiceSecondaryHosts = "*";
        mAllowBiometricUnlock = true;
        mUserBiometricUnlock = false;
        mUserDownloadableAttachmentsMaxSize = 0;
        mAllowManageFolders = true;
    }

    /**
     * In agent mode without a valid configuration, applies the market defaults.
     */
    @Override
    public void setup() {
        // Outside agent mode the values read by the parent are kept unchanged.
        if (!isAgentMode()) {
            return;
        }

        if (!mValidMode) {
            setupMarketDefault();
        }
    }

    @Override
    public boolean isWorkMode() {
        return mValidMode;
    }

    @Override
    public boolean isSupportMultiAccount(DomainFactory domain) {
        // In agent mode, multi-account is always reported as supported, whatever
        // mAllowMultiAccount holds.
        if (!isAgentMode()) {
            return super.isSupportMultiAccount(domain);
        }

        return true;
    }

    @Override
    public boolean isSingleSign(DomainFactory domain) {
        // With no stored account the parent is not consulted, so single sign-on stays off until an
        // account exists. In agent mode it is always off.
        if (!isAgentMode()) {
            AccountRepository accountRepo = domain.getAccountRepository();
            if (!accountRepo.hasAccount()) {
                return false;
            }
            return super.isSingleSign(domain);
        }

        return false;
    }

    @Override
    public boolean hasRestriction() {
        return mHasRestriction;
    }

    @Override
    public boolean isPersonalMode() {
        return true;
    }

    @NotNull
    public static AppConfig createEmpty(DomainFactory domain) {
        // Example: in agent mode with an empty Bundle, hasRestriction is false, and isWorkMode is
        // true only if isValid() accepts the empty configuration; otherwise the market defaults
        // apply.
        return new AppPersonalRestriction(AppConfigStoreType.PersonalProfile, domain, Bundle.EMPTY);
    }
}
