/*
 * Holds the string constants used as Intent action names and as extra keys, in two nested holder
 * classes. Each Action value is ACTION_PREFIX, a dot and a suffix, so every action is namespaced
 * by the build's package name. Extra keys are literal strings with no prefix. A sender and a
 * receiver match only when they use the same string value, so the value, not the field name, is
 * what counts when comparing intents.
 */
package com.brivirix.hd3.domain;

import so.rework.app.desktop.BuildConfig;

public class EasIntents {
    /**
     * Built from BuildConfig.PACKAGE_NAME, so every action string follows the package name; for
     * example SEND_MAIL becomes PACKAGE_NAME + ".intent.action.SEND_MAIL". Being protected, it is
     * visible to the nested classes, to subclasses and to the package.
     */
    protected static final String ACTION_PREFIX = BuildConfig.PACKAGE_NAME + ".intent.action";

    /**
     * Action names. Each suffix is unique within this class, so a switch or an intent filter on
     * the action string can tell any two of them apart by plain string equality.
     */
    public static class Action {
        public static final String SERVICE_FORCE_STOP = ACTION_PREFIX + ".SERVICE_FORCE_STOP";

        public static final String START_SYNC_ENGINE = ACTION_PREFIX + ".START_SYNC_ENGINE";
        public static final String RESTART_SYNC_ENGINE = ACTION_PREFIX + ".RESTART_SYNC_ENGINE";
        public static final String STOP_SYNC_ENGINE = ACTION_PREFIX + ".STOP_SYNC_ENGINE";

        public static final String TRIGGER_WAKEUP = ACTION_PREFIX + ".TRIGGER_WAKEUP";
        public static final String TRIGGER_CHECKUP = ACTION_PREFIX + ".TRIGGER_CHECKUP";
        /**
         * The string suffix is ENGINE_WAKEUP, without the underscore in the field name, so any
         * code that matches on a typed string must use that spelling or, better, this constant.
         */
        public static final String ENGINE_WAKE_UP = ACTION_PREFIX + ".ENGINE_WAKEUP";
        public static final String TRIGGER_RESTART_WAKE_UP = ACTION_PREFIX + ".TRIGGER_RESTART_WAKE_UP";

        public static final String SYNC_ITEMS = ACTION_PREFIX + ".SYNC_ITEMS";
        public static final String PENDING_REQUEST_ITEMS = ACTION_PREFIX + ".PENDING_REQUEST_ITEMS";
        public static final String PENDING_REQUEST_FETCH_ITEMS = ACTION_PREFIX + ".PENDING_REQUEST_FETCH_ITEMS";
        /**
         * A completion action for command syncs; SYNC_COMPLETED further down is a separate string
         * and does not match it.
         */
        public static final String COMMAND_SYNC_DONE = ACTION_PREFIX + ".COMMAND_SYNC_DONE";
        public static final String SYNC_STATUS_CHANGED = ACTION_PREFIX + ".SYNC_STATUS_CHANGED";
        public static final String TRIGGER_ACCOUNT_WAKEUP = ACTION_PREFIX + ".TRIGGER_ACCOUNT_WAKEUP";

        public static final String CANCEL_SYNC_INTENT_ACTION = ACTION_PREFIX + ".CANCEL_SYNC_INTENT_ACTION";

        /**
         * The string suffix is RESYNC_ACCOUNT_ACTION, which is longer than the field name, while
         * the START and DONE variants keep their field names as suffixes.
         */
        public static final String RESYNC_ACCOUNT = ACTION_PREFIX + ".RESYNC_ACCOUNT_ACTION";
        public static final String RESYNC_ACCOUNT_START = ACTION_PREFIX + ".RESYNC_ACCOUNT_START";
        public static final String RESYNC_ACCOUNT_DONE = ACTION_PREFIX + ".RESYNC_ACCOUNT_DONE";

        public static final String FOLDER_HIERARCHY_START = ACTION_PREFIX + ".FOLDER_HIERARCHY_START";
        public static final String FOLDER_HIERARCHY_DONE = ACTION_PREFIX + ".FOLDER_HIERARCHY_DONE";

        public static final String VERIFY_ACCOUNT_START = ACTION_PREFIX + ".VERIFY_ACCOUNT_START";
        public static final String VERIFY_ACCOUNT_DONE = ACTION_PREFIX + ".VERIFY_ACCOUNT_DONE";

        public static final String TASKS_ALARM_SCHEDULE = ACTION_PREFIX + ".TASKS_ALARM_SCHEDULE";
        public static final String TASKS_EVENT_REMINDER = ACTION_PREFIX + ".TASKS_EVENT_REMINDER";
        public static final String TASKS_CREATE_ITEM = ACTION_PREFIX + ".TASKS_CREATE_ITEM";

        public static final String COMPLIANCE_CHANGED = ACTION_PREFIX + ".COMPLIANCE_CHANGED";

        /**
         * Like CANCEL_SYNC_INTENT_ACTION, this value keeps INTENT_ACTION in its suffix, so it
         * differs from SEND_MAIL and the other mail actions by more than a prefix word.
         */
        public static final String CANCEL_SEND_MAIL_INTENT_ACTION = ACTION_PREFIX + ".CANCEL_SEND_MAIL_INTENT_ACTION";
        public static final String SEND_MAIL = ACTION_PREFIX + ".SEND_MAIL";
        public static final String SEND_MAIL_RETRY = ACTION_PREFIX + ".SEND_MAIL_RETRY";
        public static final String SEND_DELAY_MAIL = ACTION_PREFIX + ".SEND_DELAY_MAIL";
        public static final String OUTBOX_SEND_MAIL = ACTION_PREFIX + ".OUTBOX_SEND_MAIL";
        public static final String OUTBOX_SEND_MAIL_IMMEDIATELY = ACTION_PREFIX + ".OUTBOX_SEND_MAIL_IMMEDIATELY";

        public static final String TRIGGER_DOZE_MODE = ACTION_PREFIX + ".TRIGGER_DOZE_MODE";

        public static final String RECONCILE_CONTACTS = ACTION_PREFIX + ".RECONCILE_CONTACTS";
        public static final String RECONCILE_CONTACTS_SETTING_CHANGED = ACTION_PREFIX + ".RECONCILE_CONTACTS_SETTING_CHANGED";
        public static final String RECONCILE_CONTACTS_SETTING_CHANGED_START = ACTION_PREFIX + ".RECONCILE_CONTACTS_SETTING_CHANGED_START";
        public static final String RECONCILE_CONTACTS_SETTING_CHANGED_DONE = ACTION_PREFIX + ".RECONCILE_CONTACTS_SETTING_CHANGED_DONE";
        public static final String CONTACTS_FIELDS_SETTING_CHANGED = ACTION_PREFIX + ".CONTACTS_FIELDS_SETTING_CHANGED";

        public static final String RECONCILE_CALENDAR_DELAY = ACTION_PREFIX + ".RECONCILE_CALENDAR_DELAY";
        public static final String RECONCILE_CALENDAR = ACTION_PREFIX + ".RECONCILE_CALENDAR";
        public static final String RECONCILE_UP_CALENDAR = ACTION_PREFIX + ".RECONCILE_UP_CALENDAR";
        public static final String RECONCILE_CALENDAR_SETTING_CHANGED = ACTION_PREFIX + ".RECONCILE_CALENDAR_SETTING_CHANGED";
        public static final String RECONCILE_CALENDAR_SETTING_CHANGED_START = ACTION_PREFIX + ".RECONCILE_CALENDAR_SETTING_CHANGED_START";
        public static final String RECONCILE_CALENDAR_SETTING_CHANGED_DONE = ACTION_PREFIX + ".RECONCILE_CALENDAR_SETTING_CHANGED_DONE";

        public static final String FOLDER_MANAGE_CHANGED = ACTION_PREFIX + ".FOLDER_MANAGE_CHANGED";

        /**
         * Because of the package prefix, this differs from the platform's own
         * android.intent.action.DATE_CHANGED string, so it matches only intents built with this
         * constant.
         */
        public static final String DATE_CHANGED = ACTION_PREFIX + ".DATE_CHANGED";

        /**
         * The two storage actions are prefixed in the same way, so they match only intents that
         * use these constants and not the platform's storage broadcasts.
         */
        public static final String DEVICE_STORAGE_LOW = ACTION_PREFIX + ".DEVICE_STORAGE_LOW";
        public static final String DEVICE_STORAGE_OK = ACTION_PREFIX + ".DEVICE_STORAGE_OK";

        public static final String SYNC_COMPLETED = ACTION_PREFIX + ".SYNC_COMPLETED";

        public static final String EXTERNAL_VIEW = ACTION_PREFIX + ".EXTERNAL_VIEW";

        public static final String EXTERNAL_CONVERSATION_VIEW = ACTION_PREFIX + ".EXTERNAL_CONVERSATION_VIEW";

        public static final String EXTERNAL_CHAT_VIEW = ACTION_PREFIX + ".EXTERNAL_CHAT_VIEW";
    }

    /**
     * Keys for intent extras, with several spelling styles side by side: upper-case EXTRA_ names,
     * bare names such as VOICE_VALUE, lower-case extra_ names, and rework: names.
     */
    public static class Extra {
        public static final String ACTION = "EXTRA_ACTION";

        public static final String ACCOUNT = "EXTRA_ACCOUNT";
        public static final String ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
        public static final String ACCOUNT_EMAIL = "EXTRA_ACCOUNT_EMAIL";
        public static final String MAILBOXES = "EXTRA_MAILBOXES";
        public static final String SYNC_FROM = "EXTRA_SYNC_FROM";
        public static final String CANCEL_KEY = "EXTRA_CANCEL_KEY";

        public static final String KIND_MAILBOX = "EXTRA_KIND_MAILBOX";
        public static final String FOLDER_KINDS = "EXTRA_FOLDER_KINDS";
        public static final String MAILBOX_ID = "EXTRA_MAILBOX_ID";

        public static final String FORCE_SYNC = "EXTRA_FORCE_SYNC";
        public static final String STATUS = "EXTRA_STATUS";
        public static final String MESSAGE_ID = "EXTRA_MESSAGE_ID";
        public static final String REQUEST_SYNC = "EXTRA_REQUEST_SYNC";

        public static final String VOICE_VALUE = "VOICE_VALUE";
        public static final String USE_TRIGGER_CHECK_UP ="USE_TRIGGER_CHECK_UP";

        public static final String EXTRA_ACCOUNT_KEY = "EXTRA_ACCOUNT_KEY";

        /**
         * Bundle keys are case-sensitive, so ACCOUNT ("EXTRA_ACCOUNT") and this key
         * ("extra_account") are different keys and can both be present on one intent.
         */
        public static final String EXTRA_ACCOUNT_URI = "extra_account";
        public static final String EXTRA_CATEGORIES_JSON = "extra_categories_json";
        /**
         * The field says importance but the key string is extra_priority, so a writer and a reader
         * agree only if both use this constant.
         */
        public static final String EXTRA_IMPORTANCE = "extra_priority";
        public static final String EXTRA_COMMAND_ID = "extra_command_id";
        public static final String EXTRA_COMMAND_TYPE = "extra_command_type";

        public static final String EXTRA_ACCOUNT_COUNT = "extra_account_count";
        public static final String EXTRA_DATE_OPTION = "extra_date_option";
        public static final String EXTRA_CREATE_DATE = "extra_create_date";
        public static final String EXTRA_FCM_PUSH ="extra_fcm_push";
        public static final String EXTRA_TAG = "extra_tag";
        public static final String EXTRA_FOLDER_SYNC = "extra_folder_sync";

        public static final String EXTRA_SCHEDULE = "extra_schedule";

        public static final String EXTRA_EWS_ID = "extra_ews_id";

        public static final String EXTRA_INTERNET_MESSAGE_ID = "extra_internet_message_id";

        public static final String EXTRA_ROOM_ID = "extra_room_id";

        /**
         * ARGS, ARGS2 and EXTRA_JSON share a colon-separated rework: namespace rather than the
         * EXTRA_ styles above.
         */
        public static final String ARGS = "rework:args";
        public static final String ARGS2 = "rework:args2";

        public static final String EXTRA_JSON = "rework:json";
    }
}
