/*
 * Callback that receives untagged asynchronous responses and supplies an idle refresh interval in
 * minutes.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

public interface PushCallback<T> {
    void handleAsyncUntaggedResponse(T response);
    int getIdleRefreshMinutes();
}
