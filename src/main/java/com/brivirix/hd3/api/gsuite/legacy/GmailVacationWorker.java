/*
 * Reads and writes one account's Gmail vacation auto-reply setting over HTTP, translating between
 * OOFContentEntity fields and the JSON keys held in the constants below. Both public methods first
 * get an access token from the factory's AuthenticationManager, then send the fixed settings URL
 * through atRoot with the account's root URL. getVacation goes through the base class connect(),
 * which uses the GET method reported here, while setVacation opens its own PUT connection and
 * writes the JSON body itself. Outcomes are integer codes, returned by setVacation and carried
 * inside GoogleResponseException by getVacation.
 */
package com.brivirix.hd3.api.gsuite.legacy;

import android.content.Context;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException;
import com.brivirix.hd3.api.gsuite.job.AbstractJob;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.OOFContentEntity;
import com.brivirix.hd3.domain.manager.AuthenticationManager;
import com.brivirix.hd3.domain.model.OOFContent;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.domain.status.OofState;
import com.brivirix.hd3.domain.utils.DateTimeUtils;
import com.brivirix.nfm.Time;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class GmailVacationWorker extends Worker {
    private static final String TAG = "GmailVacationWorker";

    private static final String ELEMENT_ENABLE_AUTO_REPLY = "enableAutoReply";
    private static final String ELEMENT_SUBJECT = "responseSubject";
    private static final String ELEMENT_BODY_PLAIN_TEXT = "responseBodyPlainText";
    private static final String ELEMENT_BODY_HTML = "responseBodyHtml";
    private static final String ELEMENT_RESTRICT_TO_CONTACTS = "restrictToContacts";
    private static final String ELEMENT_RESTRICT_TO_DOMAIN = "restrictToDomain";
    private static final String ELEMENT_START_TIME = "startTime";
    private static final String ELEMENT_END_TIME = "endTime";

    /**
     * Stays null if the URL cannot be built; atRoot then hands null back unchanged.
     */
    private static URL sUrl = null;
    static {
        try {
            sUrl = new URL("https://gmail.googleapis.com/gmail/v1/users/me/settings/vacation");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private final AccountEntity mAccount;
    private final DomainFactory mFactory;

    public GmailVacationWorker(Context context, AccountEntity account, DomainFactory factory) {
        super(context);
        mAccount = account;
        mFactory = factory;
    }

    @Override
    protected String getJobName() {
        return TAG;
    }

    @Override
    protected String getMethod() {
        // Used by the base class connect(), so it only affects getVacation; setVacation passes
        // "PUT" to createUrlConnection directly.
        return "GET";
    }

    /**
     * Returns -1 when the server answers 200, 14 when no access token was obtained, 63 on 403, and
     * 0 for any other status or for any exception while building or sending the request.
     */
    public int setVacation(OOFContentEntity data) {
        SecureString accessToken = null;
        getContext();
        AuthenticationManager authenticationManager = mFactory.getAuthenticationManager();
        try {
            // A failure here is only printed; the empty-token check below turns it into code 14.
            accessToken = authenticationManager.retrieveAccessToken(mAccount, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            return 14;
        }
        HttpURLConnection urlConnection = null;
        OutputStreamWriter outputStreamWriter = null;

        try {
            JSONObject jsonObject = new JSONObject();
            // Auto-reply is on for every OOF state other than DISABLED.
            jsonObject.put(ELEMENT_ENABLE_AUTO_REPLY, data.getOofState() != OofState.DISABLED.getValue());
            jsonObject.put(ELEMENT_SUBJECT, data.getSubject());
            // Body type 1 sends the message as plain text, and any other type sends it as HTML, so
            // only one of the two body keys is ever set.
            if (data.getInternalBodyType() == 1 ) {
                jsonObject.put(ELEMENT_BODY_PLAIN_TEXT, data.getInternalReplyMessage());
            } else {
                jsonObject.put(ELEMENT_BODY_HTML, data.getInternalReplyMessage());
            }

            jsonObject.put(ELEMENT_RESTRICT_TO_CONTACTS, data.getInternalEnabled() != 0);
            jsonObject.put(ELEMENT_RESTRICT_TO_DOMAIN, data.getExternalEnabled() != 0);

            // -1 marks a missing start time; it is never sent because only positive values are put
            // below.
            long startTime = -1L;
            // Sentinel meaning no end time was given
            long endTime = -62135769600000L;

            if (!TextUtils.isEmpty(data.getStartTime())) {
                Time startTimeObj = new Time();
                startTimeObj.parse3339(data.getStartTime());
                startTime = startTimeObj.toMillis(true);
            }
            if (!TextUtils.isEmpty(data.getEndTime())) {
                Time endTimeObj = new Time();
                endTimeObj.parse3339(data.getEndTime());
                // Only the date of the end time is kept and the clock is forced to 23:59:59, so
                // the reply covers the whole end day; for example, an end at 08:00 on some day
                // becomes 23:59:59 on that same day.
                Time adjustEndTimeObj = new Time();
                adjustEndTimeObj.setYear(endTimeObj.getYear());
                adjustEndTimeObj.setMonth(endTimeObj.getMonth());
                adjustEndTimeObj.setMonthDay(endTimeObj.getMonthDay());
                adjustEndTimeObj.setHour(23);
                adjustEndTimeObj.setMinute(59);
                adjustEndTimeObj.setSecond(59);
                endTime = adjustEndTimeObj.toMillis(true);
            }

            // An end before the start drops both bounds, so neither key is sent. The sentinel is
            // excluded because it compares below any start, including -1, and would otherwise
            // always trigger this reset.
            if (startTime > endTime && endTime != -62135769600000L) {
                startTime = -1;
                endTime = -1;
            }

            if (startTime > 0) {
                jsonObject.put(ELEMENT_START_TIME, startTime);
            }

            if (endTime > 0) {
                jsonObject.put(ELEMENT_END_TIME, endTime);
            }
            String json = jsonObject.toString(4);

            // Opened here rather than through connect() because this request needs PUT and a
            // written body.
            urlConnection = createUrlConnection(atRoot(sUrl, AbstractJob.rootUrl(mFactory, mAccount)), accessToken.toInsecureString(), "PUT");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setDoOutput(true);
            outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
            outputStreamWriter.write(json);
            outputStreamWriter.flush();

            // getResponseCode sends the written body and waits for the reply.
            int status = urlConnection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                return -1;
            }

            LogTimber.tag(TAG, mAccount.getId()).i("Gmail.setVacation failed " + status);

            if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                return 63;
            }

        } catch (Exception e) {
            LogTimber.tag(TAG, mAccount.getId()).wtf("[" + getJobName() + "] exception\n");
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return of -1, so the writer is closed and
            // the connection released; errors from disconnect are ignored.
            IOUtils.closeQuietly(outputStreamWriter);
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) { }
            }
        }

        // Reached for statuses other than 200 and 403, and after any exception.
        return 0;
    }

    /**
     * Throws GoogleResponseException with 14 when no token is available, 1 when connect() returns
     * null, 0 when mapping the response throws, and 59 when the response lacks the enableAutoReply
     * key.
     */
    public OOFContentEntity getVacation() throws GoogleResponseException {
        SecureString accessToken = null;
        getContext();
        AuthenticationManager authenticationManager = mFactory.getAuthenticationManager();
        try {
            accessToken = authenticationManager.retrieveAccessToken(mAccount, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(accessToken)) {
            throw new GoogleResponseException(null, null, 14);
        }

        JSONObject jsonObject = connect(atRoot(sUrl, AbstractJob.rootUrl(mFactory, mAccount)), accessToken.toInsecureString());
        if (null == jsonObject) {
            throw new GoogleResponseException(null, null, 1);
        }

        OOFContent data = null;

        try {
            if (isValid(jsonObject)) {
                // parse responseJson
                data = new OOFContent();

                boolean vacationEnable = jsonObject.optBoolean(ELEMENT_ENABLE_AUTO_REPLY, false);
                String replyMessageText = jsonObject.optString(ELEMENT_BODY_PLAIN_TEXT, "");
                String replyMessageHtml = jsonObject.optString(ELEMENT_BODY_HTML, "");
                boolean restrictToContacts = jsonObject.optBoolean(ELEMENT_RESTRICT_TO_CONTACTS, false);
                boolean restrictToDomain = jsonObject.optBoolean(ELEMENT_RESTRICT_TO_DOMAIN, false);
                String subject = jsonObject.optString(ELEMENT_SUBJECT, "");
                long startTime = jsonObject.optLong(ELEMENT_START_TIME, -1L);
                long endTime = jsonObject.optLong(ELEMENT_END_TIME, -1L);


                // An enabled reply is always reported as TIME_BASED, whether or not any start or
                // end time came back.
                data.setOofState(vacationEnable ? OofState.TIME_BASED.getValue() : OofState.DISABLED.getValue());
                data.setInternalEnabled(1);

                // -1 is the default for a missing key, so absent times leave the entity's times
                // unset.
                if (startTime != -1L) {
                    data.setStartTime(DateTimeUtils.millisToDateTime3339(startTime));
                }
                // For example, an end value on a day boundary becomes the last millisecond of the
                // preceding day, so the stored date is that earlier day.
                if (endTime != -1L) {
                    // Step back one millisecond from the returned end time
                    endTime = endTime - 1;
                    data.setEndTime(DateTimeUtils.millisToDateTime3339(endTime));
                }
                data.setExternalEnabled(restrictToDomain ? 1 : 0);
                // Overwrites the earlier setInternalEnabled(1), so the stored flag mirrors
                // restrictToContacts, the same pairing setVacation uses when sending.
                data.setInternalEnabled(restrictToContacts ? 1 : 0);
                data.setSubject(subject);
                // HTML wins whenever it is non-empty and gives type 2; otherwise the plain-text
                // body is stored with type 1, matching the types setVacation reads.
                if (TextUtils.isEmpty(replyMessageHtml)) {
                    data.setInternalBodyType(1);
                    data.setInternalReplyMessage(replyMessageText);
                } else {
                    data.setInternalBodyType(2);
                    data.setInternalReplyMessage(replyMessageHtml);
                }
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTimber.tag(TAG, mAccount.getId()).wtf(e, "parsing error\n");
            throw new GoogleResponseException(null, null, 0);
        }
        throw new GoogleResponseException(null, null, 59);
    }

    /**
     * A response counts as a vacation setting only when it contains enableAutoReply; the value of
     * that key is not checked here.
     */
    private boolean isValid(JSONObject jsonObject) {
        if (jsonObject.has(ELEMENT_ENABLE_AUTO_REPLY)) {
            return true;
        }

        return false;
    }
}
