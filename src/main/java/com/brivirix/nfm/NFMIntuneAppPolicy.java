/*
 * Declares the policy calls for managed-app behaviour: yes or no queries on saving, contact sync,
 * PIN, screen capture and broker use, stream and file protection, account registration and status,
 * receiver and callback registration, and teardown through destroy. initialize takes a Context and
 * a DomainFactory, and several queries also take a Context of their own. Registration status comes
 * back as an NFMEnrollment.Result, which ties this contract to the enrollment codes.
 */
package com.brivirix.nfm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.model.IntuneIdentity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface NFMIntuneAppPolicy {

    void initialize(Context context, DomainFactory factory);

    boolean getIsSaveToLocationAllowed(Uri uri);

    boolean getIsContactSyncAllowed();

    boolean getIsPinRequired();

    void remediateCompliance(String identity, String upn, String enrollmentId, String aadId, boolean background);

    boolean canSaveFileToLocal();

    String getIntunePolicyInfo(Context context);

    /**
     * toProtected and toUnprotected each hand back an InputStream in place of the one given, while
     * the File overload of toProtected returns nothing.
     */
    InputStream toProtected(InputStream ps);

    void toProtected(File file);

    InputStream toUnprotected(InputStream ps);

    boolean isManagedApp(Context context);

    Bundle getAppConfig();

    String getPrimaryUser();

    String getAppPolicyText();

    void registerAccountForMAM(String userName, String userId, String aadId);

    NFMEnrollment.Result getRegisteredAccountStatus(String userName, String userId);

    boolean isCompanyPortalInstalled(Context context);

    void throwsAccessDeniedIfNeed(OutputStream out, File file);

    boolean isProtectedFile();

    boolean isWidgetWorkaround();

    boolean isAlwaysUseBroker();

    boolean isSupported();

    String loginId(AccountEntity account);

    boolean checkAccountNameVerified(String name);

    void deleteProtectedFile(Context context, long size, long lastModified);

    /**
     * @return true when Intune activation finished
     */
    boolean checkIntuneEnrollStatus();

    void registerIntuneNotificationReceiver();

    void unregisterIntuneNotificationReceiver();

    void registerIntuneAuthTokenCallback();

    boolean isProtectedFile(File file);

    /**
     * Takes a list of IntuneIdentity entries, so several identities can be unregistered in one
     * call.
     */
    void unregisterMAMAccount(Context context, List<IntuneIdentity> identities);

    boolean isMAMEnrollRegistered(String identity);

    void destroy();

    boolean isInvalidManaged(Context context);

    NFMIntuneEnrollReceiver createReceiver(@NotNull FragmentActivity activity);

    boolean getIsScreenCaptureAllowed();
}
