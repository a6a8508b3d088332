/*
 * Holds which AI features are enabled and derives the UI flags that depend on them.
 */
package com.brivirix.hd3.domain.model.nfal

data class AIProvision(
    val enableSummaryAi: Boolean,
    val enableSignatureAi: Boolean,
    val enableAiAgent: Boolean,
    val enableExtraction: Boolean
) {
    val isShowToolbar = enableSignatureAi || enableSummaryAi || enableExtraction

    /**
     * True if any of the four flags is set.
     */
    val isAiEnabled = isShowToolbar || enableAiAgent

    /**
     * Signature AI alone does not trigger onboarding.
     */
    val isShowOnboarding = enableSummaryAi || enableExtraction || enableAiAgent

    companion object {
        val default = AIProvision(
            enableSummaryAi = false,
            enableSignatureAi = false,
            enableAiAgent = false,
            enableExtraction = false
        )
    }
}
