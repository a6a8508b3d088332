/*
 * Adapts the settings callback that the rule repository returns for a notification type and view
 * type, so the rest of the app can treat it like any other callback. The delegate is fetched once
 * in the constructor and reused by every method. Most answers pass straight through to it. The
 * exceptions are the ringtone, which is null-guarded, notify-once and one device-forwarding flag,
 * which are fixed to false, and the tag, which comes from the caller.
 */
package com.brivirix.hd3.domain.notification.rule;

import com.brivirix.hd3.domain.model.notification.DoNotDisturbActive;
import com.brivirix.hd3.domain.model.notification.NotificationType;
import com.brivirix.hd3.domain.model.notification.NotificationViewType;
import com.brivirix.hd3.domain.model.notification.NxChannelInfo;
import com.brivirix.hd3.domain.repository.RuleRepository;

public class AppNotificationSettingCallback implements NotificationSettingCallback {
    private final String tag;
    private final NotificationSettingCallback callback;

    public AppNotificationSettingCallback(
        RuleRepository ruleRepository,
        NotificationType type,
        NotificationViewType viewType,
        String tag) {
        this.tag = tag;
        // The lookup passes null and -1L as its last two arguments exactly as written. Every
        // overridden method reads from this one delegate, so a null result here makes each of them
        // fail.
        this.callback = ruleRepository.getNotificationSettingCallback(type, viewType, null, -1L);
    }

    @Override
    public boolean areNotificationsEnabled() {
        return callback.areNotificationsEnabled();
    }

    @Override
    public String getNotificationRingtoneUri() {
        String ringTone = callback.getNotificationRingtoneUri();
        // A null ringtone becomes an empty string, so callers never get null from this wrapper.
        // Any non-null value, including an empty one, is returned unchanged.
        if (ringTone == null) {
            return "";
        }

        return ringTone;
    }

    @Override
    public boolean isNotificationVibrateEnabled() {
        return callback.isNotificationVibrateEnabled();
    }

    @Override
    public boolean isNotificationNotifyOnce() {
        // Fixed to false whatever the delegate reports.
        return false;
    }

    @Override
    public boolean isNotificationToPebble() {
        // This forwarding flag is always off for this wrapper, and the delegate's value is
        // ignored.
        return false;
    }

    @Override
    public boolean isNotificationToWear() {
        return callback.isNotificationToWear();
    }

    @Override
    public boolean isNotificationInsistent() {
        return callback.isNotificationInsistent();
    }

    @Override
    public boolean isNotificationSilent() {
        return callback.isNotificationSilent();
    }

    @Override
    public boolean isNotificationLedEnabled() {
        return callback.isNotificationLedEnabled();
    }

    @Override
    public int getNotificationLedColor() {
        return callback.getNotificationLedColor();
    }

    @Override
    public DoNotDisturbActive isDoNotDisturb() {
        return callback.isDoNotDisturb();
    }

    @Override
    public boolean isNotificationShowPreview() {
        return callback.isNotificationShowPreview();
    }

    @Override
    public String getNotificationVibratePattern() {
        return callback.getNotificationVibratePattern();
    }

    @Override
    public int getNotificationIconStyle() {
        return callback.getNotificationIconStyle();
    }

    @Override
    public int getHeadsUpNotify() {
        return callback.getHeadsUpNotify();
    }

    @Override
    public String getTag() {
        // The tag is the constructor argument, not the delegate's tag, so two wrappers over the
        // same type and view type can report different tags.
        return tag;
    }

    @Override
    public NxChannelInfo getChannel() {
        return callback.getChannel();
    }
}
