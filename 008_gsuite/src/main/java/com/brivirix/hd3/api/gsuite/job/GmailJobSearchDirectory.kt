/*
 * Searches the domain directory for people matching the filter and flattens each result into one
 * GalResult entry per non-empty email address. runInternal builds a single searchDirectoryPeople
 * request from filter and limit, runs it, and records the reported total. Each returned person is
 * converted with PersonToContractConvertor, and its fields are copied into a GalData key/value
 * map. Results accumulate in the public galResult field, which callers read after the job runs. If
 * a 400 response points to a non-domain account, GAL search is switched off for the account before
 * the error is rethrown.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.worker.conveter.PersonToContractConvertor
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.DirectorySourceType
import com.brivirix.hd3.domain.model.GalResult
import com.brivirix.hd3.domain.model.ReadMask

import java.io.IOException
import java.util.Locale

class GmailJobSearchDirectory(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val filter: String,
    private val offset: Int,
    private val limit: Int,
    private val photo: Boolean
) : AbstractJob(context, notifier, factory) {
    /**
     * Always answers false for this job.
     */
    override fun isRetry(): Boolean {
        return false
    }

    /**
     * runInternal sets total here and appends one GalData for each usable email address.
     */
    val galResult = GalResult()

    override suspend fun runInternal(account: AccountEntity): Int {
        val people = createPeople(account)

        try {

            val request = people.people().searchDirectoryPeople()
            request.readMask = ReadMask.getDirectorySearchReadMask()
            request.query = filter
            // Only one page of up to limit people is requested, and the response's next page token
            // is never read.
            request.pageSize = limit
            // Queries both domain contacts and domain profiles in the same request.
            request.sources = listOf(DirectorySourceType.DomainContact.value, DirectorySourceType.DomainProfile.value)

            val response = request.execute()
            // totalSize may be null; it falls back to 0 so that total is always set.
            galResult.total = response.totalSize ?: 0

            response.people?.let { peoples ->
                val convertor = PersonToContractConvertor(mDomainFactory.contactsRepository)
                val primaryId = 0
                peoples.forEach { person ->
                    val contacts = convertor.toEntity(person)
                    val emails = contacts.emails
                    if (emails.isNotEmpty()) {
                        val contactName = contacts.name
                        // A person with three non-empty addresses yields three entries that share
                        // the name, organization and photo keys and differ only in emailAddress
                        // and isPrimary.
                        emails.forEach { contactEmail ->
                            val emailAddress = contactEmail.emailAddress
                            if (emailAddress.isNullOrEmpty().not()) {
                                val galData = GalResult.GalData()
                                // primaryId is fixed at 0, so every entry carries the string "0"
                                // under "_id".
                                galData["_id"] = primaryId.toString()
                                galData["emailAddress"] = emailAddress
                                // The name keys are written only when the name reports data;
                                // otherwise they are absent from the map.
                                if (contactName.hasData()) {
                                    galData["displayName"] = contacts.displayName
                                    galData["firstName"] = contactName.firstName
                                    galData["lastName"] = contactName.lastName
                                    galData["alias"] = contactName.nickName
                                }

                                val org = contacts.organization
                                // Organization keys follow the same rule and are left out when the
                                // organization holds no data.
                                if (org.hasData()) {
                                    galData["company"] = org.company
                                    galData["title"] = org.jobTitle
                                    galData["office"] = org.officeLocation
                                }

                                // TODO : write photo
                                if (contacts.pictureUrl.isNullOrEmpty().not()) {
                                    galData["photoUrl"] = contacts.pictureUrl
                                }
                                // Stored as the string form of the address's primary flag.
                                galData["isPrimary"] = contactEmail.primary.toString()
                                galResult.addGalData(galData)
                            }
                        }
                    }
                }
            }

            // 1 is returned only on success; both error paths throw instead.
            return 1
        } catch (e: GoogleJsonResponseException) {
            if (e.statusCode == 400) {
                // The message is lowercased with the default locale, so the substring checks below
                // ignore case.
                e.message?.lowercase(Locale.getDefault())?.let { reason ->
                    if (reason.contains("failedprecondition") || reason.contains("must be") && reason.contains("domain user")) {
                        /** not domain account **/
                        mAccountRepository.setGALSearchCapability(account, false)
                        LogTimber.tag("GAL", account.id).i("Disabled - Directory Search [failedPrecondition] ")
                    }
                }
            }
            // The exception is rethrown after the capability update so the caller still sees the
            // failure.
            throw e
        } catch (e: IOException) {
            // GoogleJsonResponseException is itself an IOException but is caught above, so only
            // other I/O failures are wrapped here.
            throw GoogleResponseException(e)
        }
    }
}
