/*
 * Contract for a suspending step that turns a LandingParam into a LandingResult.
 */
package com.brivirix.hd3.domain.accountsetup

interface LandingHandler {
    suspend fun landing(param: LandingParam): LandingResult
}
