/*
 * Builds the OAuth flow matching a given OnlineMeetingType.
 */
package com.brivirix.hd3.domain.oauthflow

import com.brivirix.hd3.domain.model.OnlineMeetingType

interface OnlineMeetingOAuthFlowFactory {
    fun createOAuth(type: OnlineMeetingType): OnlineMeetingOAuthFlow
}
