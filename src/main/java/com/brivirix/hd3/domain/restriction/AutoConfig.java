/*
 * Declares the contract for an automatic account-setup flow driven by a screen. The flow receives
 * permission and activity results, saves and restores its state through a Bundle, and runs
 * execute, option and folder-sync steps on an AccountEntity. A Callback supplies the account and
 * opens mail.
 */
package com.brivirix.hd3.domain.restriction;

import android.os.Bundle;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.PolicyEntity;

public interface AutoConfig {

    interface Callback {
        void startMailActivity();

        AccountEntity getAccount();
    }

    void dismissProgressDialog();
    boolean checkPermissionIfNeed(boolean autoRun);
    boolean execute(AccountEntity account, boolean redirectUri);
    boolean optionComplete(final AccountEntity account, PolicyEntity policy);
    void folderSync(AccountEntity account, boolean ignorePing);
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    void restoreState(Bundle state);
    void saveState(Bundle outState);
    void onActivityResult(int requestCode, int resultCode, Bundle data);
    void setAutoRun(boolean autoRun);
    boolean isActive();
    void setRequestKeyChain();
}
