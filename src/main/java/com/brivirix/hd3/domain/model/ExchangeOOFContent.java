/*
 * Plain holder for an Exchange out-of-office setting that implements OOFContentEntity. It keeps an
 * overall state with start and end times, and three reply groups named internal, external and
 * externalUnknown; each group has an enabled value, reply text and a body type, plus one shared
 * subject. The copy constructor copies every entity field from another OOFContentEntity. accountId
 * exists only on this class and is set separately. No setter checks its value against the
 * constants, so any int is stored as given.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.entity.OOFContentEntity;

public class ExchangeOOFContent implements OOFContentEntity {
    /**
     * Values meant for oofState; setOofState accepts any int without comparing it to these.
     */
    public static final int STATE_DISABLED = 0;
    public static final int STATE_GLOBAL = 1;
    public static final int STATE_TIME_BASED = 2;

    /**
     * Values meant for the three body-type fields; a fresh instance holds 0, which matches neither
     * constant.
     */
    public static final int BODY_TYPE_TEXT = 1;
    public static final int BODY_TYPE_HTML = 2;

    private int oofState;
    private String startTime;
    private String endTime;

    /**
     * The enabled values are ints rather than booleans and are copied and returned unchanged; this
     * class gives them no meaning of its own.
     */
    private int internalEnabled;
    private String internalReplyMessage;
    private int internalBodyType;

    private int externalEnabled;
    private String externalReplyMessage;
    private int externalBodyType;

    private int externalUnknownEnabled;
    private String externalUnknownReplyMessage;
    private int externalUnknownBodyType;

    private String subject;

    /**
     * Not part of OOFContentEntity. The copy constructor leaves it at 0, so callers set it with
     * setAccountId after copying.
     */
    private long accountId;

    /**
     * Leaves all ints at 0 and all strings null; since 0 equals STATE_DISABLED, a fresh instance
     * reads as disabled.
     */
    public ExchangeOOFContent() {
    }

    /**
     * Copies the entity field by field through its getters; a null source fails on the first
     * getter call.
     */
    public ExchangeOOFContent(OOFContentEntity oofContent) {
        this.oofState = oofContent.getOofState();
        this.startTime = oofContent.getStartTime();
        this.endTime = oofContent.getEndTime();

        this.internalEnabled = oofContent.getInternalEnabled();
        this.internalReplyMessage = oofContent.getInternalReplyMessage();
        this.internalBodyType = oofContent.getInternalBodyType();

        this.externalEnabled = oofContent.getExternalEnabled();
        this.externalReplyMessage = oofContent.getExternalReplyMessage();
        this.externalBodyType = oofContent.getExternalBodyType();

        this.externalUnknownEnabled = oofContent.getExternalUnknownEnabled();
        this.externalUnknownReplyMessage = oofContent.getExternalUnknownReplyMessage();
        this.externalUnknownBodyType = oofContent.getExternalUnknownBodyType();

        this.subject = oofContent.getSubject();
    }

    @Override
    public int getOofState() {
        return oofState;
    }

    @Override
    public void setOofState(int oofState) {
        this.oofState = oofState;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int getInternalEnabled() {
        return internalEnabled;
    }

    @Override
    public void setInternalEnabled(int internalEnabled) {
        this.internalEnabled = internalEnabled;
    }

    @Override
    public String getInternalReplyMessage() {
        return internalReplyMessage;
    }

    @Override
    public void setInternalReplyMessage(String internalReplyMessage) {
        this.internalReplyMessage = internalReplyMessage;
    }

    @Override
    public int getInternalBodyType() {
        return internalBodyType;
    }

    @Override
    public void setInternalBodyType(int internalBodyType) {
        this.internalBodyType = internalBodyType;
    }

    @Override
    public int getExternalEnabled() {
        return externalEnabled;
    }

    @Override
    public void setExternalEnabled(int externalEnabled) {
        this.externalEnabled = externalEnabled;
    }

    @Override
    public String getExternalReplyMessage() {
        return externalReplyMessage;
    }

    @Override
    public void setExternalReplyMessage(String externalReplyMessage) {
        this.externalReplyMessage = externalReplyMessage;
    }

    @Override
    public int getExternalBodyType() {
        return externalBodyType;
    }

    @Override
    public void setExternalBodyType(int externalBodyType) {
        this.externalBodyType = externalBodyType;
    }

    @Override
    public int getExternalUnknownEnabled() {
        return externalUnknownEnabled;
    }

    @Override
    public void setExternalUnknownEnabled(int externalUnknownEnabled) {
        this.externalUnknownEnabled = externalUnknownEnabled;
    }

    @Override
    public String getExternalUnknownReplyMessage() {
        return externalUnknownReplyMessage;
    }

    @Override
    public void setExternalUnknownReplyMessage(String externalUnknownReplyMessage) {
        this.externalUnknownReplyMessage = externalUnknownReplyMessage;
    }

    @Override
    public int getExternalUnknownBodyType() {
        return externalUnknownBodyType;
    }

    @Override
    public void setExternalUnknownBodyType(int externalUnknownBodyType) {
        this.externalUnknownBodyType = externalUnknownBodyType;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
}
