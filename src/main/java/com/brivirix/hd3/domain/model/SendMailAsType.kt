package com.brivirix.hd3.domain.model

enum class SendMailAsType {
    RendaVan,
    Gmail,
    External,
    Default,
    Other;

    /**
     * Only External and RendaVan return true; Gmail, Default and Other never do.
     */
    fun isEditable(): Boolean {
        return this == External || this == RendaVan
    }
}
