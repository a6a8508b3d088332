/*
 * Decorates another settings callback and, when built with silent set, mutes the audible and
 * visible alerts while leaving the rest alone. In silent mode the ringtone becomes empty, and
 * vibrate, insistent and LED are reported false. Notify-once becomes true, heads-up becomes 0, and
 * the tag becomes the TAG constant. When silent is false, every method passes straight through to
 * the wrapped callback.
 */
package com.brivirix.hd3.domain.notification.rule;

import com.brivirix.hd3.domain.model.notification.DoNotDisturbActive;
import com.brivirix.hd3.domain.model.notification.NxChannelInfo;

public class SilentNotificationSettingCallbackWrapper implements NotificationSettingCallback {

    /**
     * Replaces the delegate's tag while silenced, so a silenced result can be told apart from the
     * delegate's own by its tag.
     */
    public static final String TAG = "VIP Tag [Silent]";

    private final NotificationSettingCallback mCallback;
    /**
     * Fixed at construction. Each override checks it on every call, while the delegate's values
     * are read live at that moment.
     */
    private final boolean mSilent;

    public SilentNotificationSettingCallbackWrapper(NotificationSettingCallback callback, boolean silent) {
        mCallback = callback;
        mSilent = silent;
    }

    @Override
    public boolean areNotificationsEnabled() {
        return mCallback.areNotificationsEnabled();
    }

    @Override
    public String getNotificationRingtoneUri() {
        if (mSilent) {
            // An empty string rather than null stands for no ringtone.
            return "";
        }
        return mCallback.getNotificationRingtoneUri();
    }

    @Override
    public boolean isNotificationVibrateEnabled() {
        if (mSilent) {
            return false;
        }
        return mCallback.isNotificationVibrateEnabled();
    }

    @Override
    public boolean isNotificationNotifyOnce() {
        if (mSilent) {
            // Forced to true while silenced; otherwise the delegate's value is used.
            return true;
        }
        return mCallback.isNotificationNotifyOnce();
    }

    @Override
    public boolean isNotificationToPebble() {
        return mCallback.isNotificationToPebble();
    }

    @Override
    public boolean isNotificationToWear() {
        return mCallback.isNotificationToWear();
    }

    @Override
    public boolean isNotificationInsistent() {
        if (mSilent) {
            return false;
        }
        return mCallback.isNotificationInsistent();
    }

    @Override
    public boolean isNotificationSilent() {
        // Not forced to true even when mSilent is set. This reports the delegate's own silent
        // setting, so the wrapper's muting shows only in the individual fields it overrides.
        return mCallback.isNotificationSilent();
    }

    @Override
    public boolean isNotificationLedEnabled() {
        if (mSilent) {
            return false;
        }
        return mCallback.isNotificationLedEnabled();
    }

    @Override
    public int getNotificationLedColor() {
        // The LED color still passes through while silenced, even though the LED is then reported
        // off.
        return mCallback.getNotificationLedColor();
    }

    @Override
    public DoNotDisturbActive isDoNotDisturb() {
        // Do-not-disturb is left to the delegate in both modes.
        return mCallback.isDoNotDisturb();
    }

    @Override
    public boolean isNotificationShowPreview() {
        return mCallback.isNotificationShowPreview();
    }

    @Override
    public String getNotificationVibratePattern() {
        return mCallback.getNotificationVibratePattern();
    }

    @Override
    public int getNotificationIconStyle() {
        return mCallback.getNotificationIconStyle();
    }

    @Override
    public int getHeadsUpNotify() {
        if (mSilent) {
            // Heads-up is reported as 0 while silenced, in place of the delegate's value.
            return 0;
        }
        return mCallback.getHeadsUpNotify();
    }

    @Override
    public String getTag() {
        if (mSilent) {
            return TAG;
        }
        return mCallback.getTag();
    }

    @Override
    public NxChannelInfo getChannel() {
        return mCallback.getChannel();
    }
}
