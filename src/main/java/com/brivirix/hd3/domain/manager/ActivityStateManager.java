/*
 * Contract for saving, restoring and clearing Bundle state by key, and for reporting whether the
 * app is in the foreground.
 */
package com.brivirix.hd3.domain.manager;

import android.os.Bundle;

public interface ActivityStateManager {
    void initState();

    boolean isAppInForeground();

    void saveState(String key, Bundle args);

    void restoreState(String key, Bundle args);

    void clearAllState();

    void clearState(String key);
}
