/*
 * Talks to the Gmail send-as settings endpoint for one account and keeps the local signature store
 * in step with it. Each public method first gets an access token from the factory's
 * AuthenticationManager. It then either PATCHes one alias's signature or GETs the whole sendAs
 * list through the inherited connect, with the URL passed through atRoot together with
 * AbstractJob.rootUrl. Local signatures are keyed by a uid that SignatureRepository maps to a
 * Gmail address, and list results are written back through its insert, update and delete calls.
 */
package com.brivirix.hd3.api.gsuite.legacy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.gsuite.job.AbstractJob;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.SignatureEntity;
import com.brivirix.hd3.domain.entity.schema.NxConnectedAccountPackedString;
import com.brivirix.hd3.domain.manager.AuthenticationManager;
import com.brivirix.hd3.domain.model.SendMailAsType;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.domain.repository.SignatureRepository;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;


import kotlin.Pair;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GmailSendAsWorker extends Worker {
    private final static String TAG = "GmailSendAsWorker";

    private final static String ELEMENT_SEND_AS = "sendAs";
    private final static String ELEMENT_SEND_AS_EMAIL = "sendAsEmail";
    private final static String ELEMENT_DISPLAY_NAME = "displayName";
    private final static String ELEMENT_REPLY_TO_ADDRESS = "replyToAddress";
    private final static String ELEMENT_SIGNATURE = "signature";
    private final static String ELEMENT_IS_PRIMARY = "isPrimary";
    private final static String ELEMENT_IS_DEFAULT = "isDefault";
    private final static String ELEMENT_TREAT_AS_ALIAS = "treatAsAlias";
    private final static String ELEMENT_VERIFICATION_STATUS = "verificationStatus";

    private final AccountEntity mAccount;
    private static String sUrlStr = "https://gmail.googleapis.com/gmail/v1/users/me/settings/sendAs";
    private static URL sUrl;
    private final DomainFactory mFactory;
    /**
     * Obtained from the factory once at construction and used for every uid lookup and signature
     * write.
     */
    private final SignatureRepository mSignatureManager;

    static {
        sUrl = null;
        try {
            // Built once at class load; a malformed address leaves sUrl null and only prints the
            // trace.
            sUrl = new URL(sUrlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public GmailSendAsWorker(Context context, AccountEntity account, DomainFactory factory) {
        super(context);
        mAccount = account;
        mFactory = factory;
        mSignatureManager = factory.getSignatureRepository();
    }

    /**
     * Pushes new signature HTML for the alias behind uid and reports the outcome as an int. It
     * returns 14 when there is no token, no Gmail address for the uid or no URL. It returns -1 on
     * HTTP 200, 63 on HTTP 403, and 0 for any other status or an exception during the request.
     */
    public int updateSignature(final String uid, final String signatureHtml) {
        final AuthenticationManager authManager = mFactory.getAuthenticationManager();
        SecureString accessToken = null;

        try {
            // Token lookup errors are swallowed here. A null token then fails the isEmpty check
            // below, so the method returns 14 rather than throwing.
            accessToken = authManager.retrieveAccessToken(mAccount, false, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            return 14;
        }

        final String gmailAddress = mSignatureManager.getGmailByUid(uid);
        if (gmailAddress == null) {
            return 14;
        }

        URL uri = null;
        try {
            // The alias address is appended as a path segment to the sendAs base before atRoot
            // combines it with the account's root URL. Any exception here leaves uri null, which
            // returns 14.
            uri = atRoot(new URL(sUrlStr + "/" + gmailAddress), AbstractJob.rootUrl(mFactory, mAccount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return 14;
        }

        HttpURLConnection conn = null;
        OutputStreamWriter writer = null;
        try {
            conn = createUrlConnection(uri, accessToken.toInsecureString(), "PATCH");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoOutput(true);

            JSONObject requestJson = new JSONObject();
            // The body holds only the signature field, indented four spaces by toString(4).
            requestJson.put("signature", signatureHtml);
            String body = requestJson.toString(4);

            writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(body);
            // The body must be written and flushed before getResponseCode, which sends the request
            // and reads the reply.
            writer.flush();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return -1;
            } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                return 63;
            }
        } catch (Exception e) {
            LogTimber.tag(TAG, mAccount.getId()).wtf("[" + getJobName() + "] exception\n", new Object[0]);
            e.printStackTrace();
        } finally {
            // Runs on every path, including the returns inside the try, so the writer is closed
            // quietly and the connection released.
            IOUtils.closeQuietly(writer);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return 0;
    }

    /**
     * Checks whether the Gmail address mapped to uid still appears in the remote sendAs list. A
     * missing token, a null response or an unknown uid throws IllegalArgumentException before
     * parsing starts. Once parsing starts, any exception ends in false.
     */
    public boolean isValidSignature(final String uid) {
        final AuthenticationManager authManager = mFactory.getAuthenticationManager();
        SecureString accessToken = null;

        try {
            accessToken = authManager.retrieveAccessToken(mAccount, false, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException();
        }

        final JSONObject result = connect(atRoot(sUrl, AbstractJob.rootUrl(mFactory, mAccount)), accessToken.toInsecureString());
        if (result == null) {
            throw new IllegalArgumentException();
        }

        final String gmailAddress = mSignatureManager.getGmailByUid(uid);
        if (gmailAddress == null) {
            throw new IllegalArgumentException();
        }

        try {
            final JSONArray sendAsElements = result.getJSONArray(ELEMENT_SEND_AS);
            if (sendAsElements == null) {
                throw new IllegalArgumentException();
            }

            final int count = sendAsElements.length();
            for (int i = 0; i < count; i++) {
                final JSONObject sendAs = (JSONObject) sendAsElements.get(i);
                final String sendAsEmail = sendAs.optString(ELEMENT_SEND_AS_EMAIL, null);
                // This is an exact, case-sensitive match on the address, and the first hit returns
                // true.
                if (gmailAddress.equals(sendAsEmail)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reconciles the remote sendAs list with the account's local Gmail signatures and returns the
     * ids that changed. Each id is paired with true when deleted and false when updated; newly
     * inserted aliases add no pair. Returns null when no token or no response is available, and on
     * a parsing exception returns the pairs gathered so far. Example: local A and B with remote A
     * and C gives A updated, C inserted and B deleted, so the result is [(A,false),(B,true)].
     */
    public List<Pair<Long, Boolean>> refreshAllSignature() {
        final AuthenticationManager authManager = mFactory.getAuthenticationManager();
        SecureString accessToken = null;

        try {
            accessToken = authManager.retrieveAccessToken(mAccount, false, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }

        final JSONObject result = connect(atRoot(sUrl, AbstractJob.rootUrl(mFactory, mAccount)), accessToken.toInsecureString());
        if (result == null) {
            return null;
        }

        final List<Pair<Long, Boolean>> changeItems = Lists.newArrayList();

        try {
            final JSONArray sendAsElements = result.getJSONArray(ELEMENT_SEND_AS);
            final List<SignatureEntity> localSignatureList = mSignatureManager.retrieveGmailSignature(mAccount);

            final int count = sendAsElements.length();
            final List<SignatureEntity> foundItems = Lists.newArrayList();

            for (int i = 0; i < count; i++) {
                final JSONObject sendAs = (JSONObject) sendAsElements.get(i);
                final String sendAsEmail = sendAs.optString(ELEMENT_SEND_AS_EMAIL, null);
                final String signatureHtml = sendAs.optString(ELEMENT_SIGNATURE, null);
                final String displayName = sendAs.optString(ELEMENT_DISPLAY_NAME, null);
                // Local entries are matched by comparing getUid() with this uid, which is built
                // from the account address and the alias address. The first equal entry is taken.
                final String uid = mSignatureManager.createGmailUid(mAccount.getEmailAddress(),
                        sendAsEmail);
                SignatureEntity foundItem = null;

                for (final SignatureEntity localSignature : localSignatureList) {
                    if (TextUtils.equals(localSignature.getUid(), uid)) {
                        foundItem = localSignature;
                        break;
                    }
                }

                // Each matched local entry is collected so it survives the removal pass below. An
                // entry matched by two aliases is added, and reported, twice.
                if (foundItem != null) {
                    foundItems.add(foundItem);
                }

                if (foundItem != null) {
                    mSignatureManager.updateByGmailIfNeed(signatureHtml, mAccount.getEmailAddress(),
                            displayName, sendAsEmail);
                    changeItems.add(new Pair<>(foundItem.getId(), false));
                } else {
                    mSignatureManager.insertByGmailIfNeed(signatureHtml, mAccount.getEmailAddress(),
                            displayName, sendAsEmail);
                }
            }

            // Whatever remains after removing the matched entries has no counterpart on the
            // server. It is deleted locally, and each id is reported with true.
            localSignatureList.removeAll(foundItems);
            if (!localSignatureList.isEmpty()) {
                mSignatureManager.deleteSignature(localSignatureList);
                for (final SignatureEntity removeItem : localSignatureList) {
                    changeItems.add(new Pair<>(removeItem.getId(), true));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return changeItems;
    }

    /**
     * Re-reads the remote sendAs list and copies the signature and display name of the alias
     * mapped to uid into local storage through updateByGmailIfNeed. Returns true only when a
     * matching entry is found and updated. A missing token, response, uid mapping or sendAs array,
     * or any parsing exception, gives false.
     */
    public boolean refreshSignature(final String uid) {
        SecureString accessToken = null;
        final Context ctx = getContext();
        final AuthenticationManager authManager = mFactory.getAuthenticationManager();

        try {
            accessToken = authManager.retrieveAccessToken(mAccount, false, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        final JSONObject result = connect(atRoot(sUrl, AbstractJob.rootUrl(mFactory, mAccount)), accessToken.toInsecureString());
        if (result == null) {
            return false;
        }

        final String gmailAddress = mSignatureManager.getGmailByUid(uid);
        if (gmailAddress == null) {
            return false;
        }

        try {
            final JSONArray sendAsElements = result.getJSONArray(ELEMENT_SEND_AS);
            if (sendAsElements == null) {
                return false;
            }

            final int count = sendAsElements.length();
            for (int i = 0; i < count; i++) {
                final JSONObject sendAs = (JSONObject) sendAsElements.get(i);
                final String sendAsEmail = sendAs.optString(ELEMENT_SEND_AS_EMAIL, null);
                final String signatureHtml = sendAs.optString(ELEMENT_SIGNATURE, null);
                final String displayName = sendAs.optString(ELEMENT_DISPLAY_NAME, null);
                // Matching is case-sensitive, unlike the display-name lookup in
                // GmailFetchDisplayNameWorker, and the first matching alias is used.
                if (gmailAddress.equals(sendAsEmail)) {
                    mSignatureManager.updateByGmailIfNeed(signatureHtml, mAccount.getEmailAddress(),
                            displayName, sendAsEmail);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the account bundle from the sendAs list. It returns returnError(61) when no token is
     * available and returnError(59) when the request yields no JSON; otherwise it returns the
     * result of parseJson.
     */
    public Bundle getUserInformation() {
        final AuthenticationManager authManager = mFactory.getAuthenticationManager();
        SecureString accessToken = null;

        try {
            accessToken = authManager.retrieveAccessToken(mAccount, false, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            return returnError(61);
        }

        final JSONObject result = connect(atRoot(sUrl, AbstractJob.rootUrl(mFactory, mAccount)), accessToken.toInsecureString());
        if (result == null) {
            return returnError(59);
        }

        return parseJson(result);
    }

    /**
     * Turns the sendAs array into a bundle that starts as returnError(-1) and gains the signature
     * id, primary address, additional addresses and packed connected-account strings. Each alias
     * also has its signature inserted locally if needed, so this call writes to the signature
     * store as a side effect. A missing sendAs key throws and, like any exception here, gives
     * returnError(0).
     */
    private Bundle parseJson(final JSONObject result) {
        try {
            final JSONArray sendAsElements = result.getJSONArray(ELEMENT_SEND_AS);
            if (sendAsElements == null) {
                return returnError(59);
            }

            final Bundle userInfoBundle = returnError(-1);
            final int count = sendAsElements.length();
            String primary = null;
            final List<String> additionals = Lists.newArrayList();
            final List<String> connectedAccounts = Lists.newArrayList();
            // A fixed placeholder, used as the account id of every packed connected-account
            // string.
            final String accountId = "-not-use-";
            long defaultSignatureId = -1L; // signature id

            for (int i = 0; i < count; i++) {
                final JSONObject sendAs = (JSONObject) sendAsElements.get(i);
                final String sendAsEmail = sendAs.optString(ELEMENT_SEND_AS_EMAIL, null);
                final String displayName = sendAs.optString(ELEMENT_DISPLAY_NAME, null);
                final String replyToAddress = sendAs.optString(ELEMENT_REPLY_TO_ADDRESS, null);
                final String signature = sendAs.optString(ELEMENT_SIGNATURE, null);
                final boolean isPrimaryAccount = sendAs.optBoolean(ELEMENT_IS_PRIMARY, false);
                // An entry without isPrimary counts as non-primary. If several entries are
                // primary, the last one wins.
                if (isPrimaryAccount) {
                    primary = sendAsEmail;
                } else {
                    additionals.add(sendAsEmail);
                }

                if (!isPrimaryAccount) {
                    // Only non-primary aliases are packed, each as SendMailAsType.Other and
                    // serialized with getString.
                    final NxConnectedAccountPackedString account = new NxConnectedAccountPackedString(accountId,
                            sendAsEmail, displayName, sendAsEmail, null, SendMailAsType.Other);
                    connectedAccounts.add(account.getString());
                }

                final long signatureId = mSignatureManager.insertByGmailIfNeed(signature, mAccount.getEmailAddress(), displayName, sendAsEmail);
                // Only the primary alias with a non-empty signature sets the default id; otherwise
                // the bundle carries -1.
                if (isPrimaryAccount && !TextUtils.isEmpty(signature)) {
                    defaultSignatureId = signatureId;
                }
            }

            userInfoBundle.putLong("account_signature_key", defaultSignatureId);
            userInfoBundle.putString("account_primary_email_address", primary);
            userInfoBundle.putStringArray("account_additional_email_address", additionals.toArray(new String[0]));
            userInfoBundle.putStringArray("account_connected_account", connectedAccounts.toArray(new String[0]));

            return userInfoBundle;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnError(0);
    }

    @Override
    protected String getJobName() {
        return TAG;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }
}
