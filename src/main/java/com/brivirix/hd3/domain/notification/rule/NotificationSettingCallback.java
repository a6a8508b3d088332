/*
 * Defines the read-only set of notification settings that an implementation answers for one
 * notification source. The implementations here either read a rule action, delegate to a
 * repository-supplied callback, or override chosen answers of another callback.
 */
package com.brivirix.hd3.domain.notification.rule;

import com.brivirix.hd3.domain.model.notification.DoNotDisturbActive;
import com.brivirix.hd3.domain.model.notification.NxChannelInfo;

public interface NotificationSettingCallback {

    boolean areNotificationsEnabled();
    String getNotificationRingtoneUri();
    boolean isNotificationVibrateEnabled();
    boolean isNotificationNotifyOnce();
    boolean isNotificationToPebble();
    boolean isNotificationToWear();
    boolean isNotificationInsistent();
    boolean isNotificationSilent();
    boolean isNotificationLedEnabled();
    int getNotificationLedColor();
    /**
     * Returns a state value rather than a boolean, despite the is prefix.
     */
    DoNotDisturbActive isDoNotDisturb();

    boolean isNotificationShowPreview();
    String getNotificationVibratePattern();
    int getNotificationIconStyle();
    int getHeadsUpNotify();

    String getTag();

    NxChannelInfo getChannel();

}
