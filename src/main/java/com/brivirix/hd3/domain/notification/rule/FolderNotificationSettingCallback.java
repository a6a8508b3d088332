/*
 * Answers the notification settings for one folder rule by reading them straight from a
 * NotificationRuleAction. Most methods return a field or predicate of the action with no change.
 * The channel info is built once, in the constructor, from the rule id, description and
 * last-changed time. Do-not-disturb takes one of two paths, depending on whether the folder id is
 * virtual. The static createId builds a per-account, per-mailbox identifier that starts with the
 * shared folder tag.
 */
package com.brivirix.hd3.domain.notification.rule;

import com.brivirix.hd3.domain.model.VirtualMailbox;
import com.brivirix.hd3.domain.model.notification.DoNotDisturbActive;
import com.brivirix.hd3.domain.model.notification.NotificationRuleAction;
import com.brivirix.hd3.domain.model.notification.NxChannelInfo;
import com.brivirix.hd3.domain.model.notification.UiDoNotDisturbKt;
import com.brivirix.nfm.NFMError;

import java.util.Locale;

public class FolderNotificationSettingCallback implements NotificationSettingCallback {

    public static final String FOLDER_TAG = "Folder Tag";

    private final NotificationRuleAction mAction;
    private final NxChannelInfo mChannelInfo;

    public FolderNotificationSettingCallback(NotificationRuleAction action) {
        mAction = action;
        // The action must be non-null, since its fields are read here at once. Because the channel
        // info is built a single time, getChannel returns the same object on every call, and later
        // changes to those action fields do not reach it.
        mChannelInfo = new NxChannelInfo(mAction.ruleId, mAction.description,
            mAction.lastChangedTime);
    }

    @Override
    public boolean areNotificationsEnabled() {
        return mAction.isEnabled();
    }

    @Override
    public String getNotificationRingtoneUri() {
        return mAction.sound;
    }

    @Override
    public boolean isNotificationVibrateEnabled() {
        return mAction.isVibrate();
    }

    @Override
    public boolean isNotificationNotifyOnce() {
        return mAction.isNotifyOnce();
    }

    @Override
    public boolean isNotificationToPebble() {
        return mAction.usePebble();
    }

    @Override
    public boolean isNotificationToWear() {
        return mAction.useWear();
    }

    @Override
    public boolean isNotificationInsistent() {
        return mAction.isInsistent();
    }

    @Override
    public boolean isNotificationSilent() {
        return mAction.isSilent();
    }

    @Override
    public boolean isNotificationLedEnabled() {
        return mAction.isLed();
    }

    @Override
    public int getNotificationLedColor() {
        return mAction.ledColor;
    }

    @Override
    public DoNotDisturbActive isDoNotDisturb() {
        // For a nonzero folder id that VirtualMailbox reports as virtual, the action's stored
        // state is returned as is, and the quiet-time check below is skipped.
        if (mAction.folderId != 0 && VirtualMailbox.isVirtualMailbox(mAction.folderId)) {
            return mAction.doNotDisturbActive;
        }

        // For any other folder, the result is derived from the action's do-not-disturb info:
        // Active while isQuietTime reports true, otherwise None. No other state value can come
        // from this path.
        if (UiDoNotDisturbKt.isQuietTime(mAction.doNotDisturbInfo)) {
            return DoNotDisturbActive.Active;
        }

        return DoNotDisturbActive.None;
    }

    @Override
    public int getHeadsUpNotify() {
        return mAction.getHeadsUp();
    }

    @Override
    public boolean isNotificationShowPreview() {
        return mAction.isShowPreview();
    }

    @Override
    public String getNotificationVibratePattern() {
        return mAction.vibratePattern;
    }

    @Override
    public int getNotificationIconStyle() {
        return mAction.iconStyle;
    }

    @Override
    public String getTag() {
        // Every folder rule reports this same constant. Use createId when the account and mailbox
        // must be told apart.
        return FOLDER_TAG;
    }

    @Override
    public NxChannelInfo getChannel() {
        return mChannelInfo;
    }

    public static String createId(long accountId, long mailboxKey) {
        // Both ids are expected to be positive; zero or a negative value triggers
        // NFMError.shouldNotBeHere. If that call returns, the id is still formatted with the bad
        // values.
        if (accountId <= 0 || mailboxKey <= 0) {
            NFMError.shouldNotBeHere();
        }

        // For example, account 5 and mailbox 12 give "Folder Tag_5_12".
        return String.format(Locale.US, "%s_%s_%s", FOLDER_TAG, accountId, mailboxKey);
    }
}
