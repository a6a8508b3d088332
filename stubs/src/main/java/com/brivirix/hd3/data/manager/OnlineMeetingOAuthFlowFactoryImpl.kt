// Stand-in for the online meeting services' interactive sign-in (their OAuth consent in a browser,
// which can't be had here): it signs no account in, and tells its callback whether an account of
// the meeting service is already kept.
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.oauthflow.OnlineMeetingOAuthFlow
import com.brivirix.hd3.domain.oauthflow.OnlineMeetingOAuthFlowFactory
import com.brivirix.hd3.domain.repository.OnlineMeetingRepository

class OnlineMeetingOAuthFlowFactoryImpl(
    private val repository: OnlineMeetingRepository,
    private val loading: () -> Unit,
    private val callback: (Boolean, OnlineMeetingType) -> Unit,
) : OnlineMeetingOAuthFlowFactory {

    /** Google Meet and Teams sign in with the event's own account, so only the other services keep accounts. */
    override fun createOAuth(type: OnlineMeetingType): OnlineMeetingOAuthFlow = object : OnlineMeetingOAuthFlow {
        override fun showOAuth(email: String?) {
            loading()
            val ownAccount = type != OnlineMeetingType.Hangout && type != OnlineMeetingType.Teams
            callback(ownAccount && repository.loadAccount(type) != null, type)
        }
    }
}
