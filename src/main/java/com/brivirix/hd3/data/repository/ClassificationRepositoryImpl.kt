/*
 * Offers the security classifications listed in the app config and applies them to messages. Every
 * call reads the current list through the config manager function, so config changes show at once.
 * A classification is found again from a message in one of two ways. The first is an X-header
 * whose value matches. The second is a case-insensitive prefix of the trimmed subject. List order
 * decides ties, and the first entry counts as the default.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.Classification
import com.brivirix.hd3.domain.repository.ClassificationRepository
import com.brivirix.hd3.domain.restriction.AppConfigManager
import com.brivirix.hd3.domain.utils.mime.MimeHeader
import java.io.Writer

/**
 * The security classifications that the app config offers (AppUseClassification and its
 * options). A classification is known by its abbreviation (its id, e.g. "/ur/"): a classified
 * message's subject starts with it, its body opens with the classification's name and its MIME
 * header carries the classification's X-header.
 */
class ClassificationRepositoryImpl(private val appConfigManager: () -> AppConfigManager) : ClassificationRepository {

    private fun all(): List<Classification> = appConfigManager().getAppConfig().classifications.orEmpty()

    /**
     * The abbreviation is compared without regard to case.
     */
    override fun findClassification(classificationId: String?): Classification? =
        all().firstOrNull { it.abbrName.equals(classificationId, ignoreCase = true) }

    /** [forceRefresh] reads the app config again first. */
    override fun getClassifications(forceRefresh: Boolean): List<Classification> {
        if (forceRefresh) appConfigManager().refreshAppConfig()
        return all()
    }

    /** The classifications to choose from: without [showDefault] the default one only when it is [current]. */
    override fun getClassifications(current: Classification?, showDefault: Boolean): List<Classification> {
        val default = defaultClassification
        // The default is the first entry. For example, with [A, B, C] and showDefault false,
        // current B gives [B, C] and current A gives all three.
        return all().filter { showDefault || it !== default || it.abbrName == current?.abbrName }
    }

    /**
     * The config flag and a non-empty list are both needed.
     */
    override fun hasClassification(): Boolean = appConfigManager().getAppConfig().isClassification && all().isNotEmpty()

    /** Whether the classifications go into the MIME header (they name an X-header). */
    override fun shouldUseMIMEFormat(): Boolean = all().any { !it.headerName.isNullOrEmpty() }

    override fun retrieveClassificationId(message: MessageEntity): String? = fromSubject(message.subject)

    /** From the MIME header's X-header value, else from the subject. */
    override fun retrieveClassificationId(sentFrom: String?, subject: String?, header: MimeHeader?): String? =
        all().firstOrNull { !it.headerName.isNullOrEmpty() && header?.getFirstHeader(it.headerName) == it.headerValue }?.abbrName
            ?: fromSubject(subject)

    /**
     * The first listed abbreviation that prefixes the trimmed subject wins. If one abbreviation is
     * a prefix of another, the earlier one is returned. For example, "/UR/ Budget" gives "/ur/".
     */
    private fun fromSubject(subject: String?): String? =
        subject?.trim()?.let { text -> all().firstOrNull { it.abbrName != null && text.startsWith(it.abbrName, ignoreCase = true) }?.abbrName }

    /** The X-header value of the message's classification. */
    override fun retrieveSecureSecurity(message: MessageEntity): String? = findClassification(retrieveClassificationId(message))?.headerValue

    override fun getDefaultClassification(): Classification? = all().firstOrNull()

    override fun getReplyOrForwardClassification(): Classification? = defaultClassification

    override fun getBodyClassification(classification: Classification, contentFormat: ClassificationRepository.Format): String =
        when (contentFormat) {
            ClassificationRepository.Format.Html -> "<div>${classification.displayName}</div>"
            ClassificationRepository.Format.Text -> "${classification.displayName}\n"
        }

    /** The subject opened by classification [id]'s abbreviation, in place of another classification's. */
    override fun getSubjectClassification(subject: String?, id: String?): String {
        val text = subject.orEmpty().trim()
        // The matched prefix has the abbreviation's length, because only letter case may differ.
        // For example, " /ur/ Budget " with id "/s/" gives bare "Budget" and then "/s/ Budget". An
        // unknown id returns just "Budget".
        val bare = fromSubject(text)?.let { text.substring(it.length).trim() } ?: text
        val abbr = findClassification(id)?.abbrName ?: return bare
        return "$abbr $bare"
    }

    /** The body without the classification line it opens with. */
    override fun removeClassificationBody(body: CharSequence): CharSequence {
        // Each classification's HTML form is tried before its text form, in list order. The match
        // is case-sensitive, and only the first matching line is removed.
        val first = all().map { getBodyClassification(it, ClassificationRepository.Format.Html) to getBodyClassification(it, ClassificationRepository.Format.Text) }
            .flatMap { it.toList() }.firstOrNull { body.startsWith(it) } ?: return body
        return body.subSequence(first.length, body.length)
    }

    /** The classification's X-header; for the subject form (classified by its subject) nothing is written. */
    override fun writeHeader(writer: Writer, classificationId: String?, useSMIME: Boolean, forSubject: Boolean) {
        val classification = findClassification(classificationId) ?: return
        if (forSubject || classification.headerName.isNullOrEmpty()) return
        // Written as one header line ended with CRLF, as MIME headers need.
        writer.write("${classification.headerName}: ${classification.headerValue}\r\n")
    }
}
