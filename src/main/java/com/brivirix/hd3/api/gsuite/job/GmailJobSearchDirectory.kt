/*
 * Runs a directory search against the Google People API for the given filter and turns each
 * matching person into GAL rows held in galResult. The request asks for domain contacts and domain
 * profiles, using the limit as the page size. Each person is converted to a contact, and one row
 * is added per non-empty email address, with name, organization and photo fields when present. A
 * 400 error whose message points to a failed precondition or a non-domain user switches GAL search
 * off for the account before the error is rethrown. I/O failures are wrapped in
 * GoogleResponseException.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.people.v1.model.SearchDirectoryPeopleResponse
import com.google.common.collect.Lists
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.worker.conveter.PersonToContractConvertor
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.DirectorySourceType
import com.brivirix.hd3.domain.model.GalResult
import com.brivirix.hd3.domain.model.ReadMask
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException
import java.util.Locale

class GmailJobSearchDirectory(context: Context, notifier: CommandNotifier, factory: DomainFactory,
        private val filter: String, private val offset: Int, private val limit: Int, private val photo: Boolean) : AbstractJob(context, notifier, factory) {

    val galResult = GalResult()

    override fun isRetry() = false

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, GoogleJsonResponseException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val people = createPeople(account)
        try {
            val request = people.people().searchDirectoryPeople()
            request.readMask = ReadMask.directorySearchReadMask
            request.query = filter
            request.pageSize = limit
            val sources = Lists.newArrayList(
                DirectorySourceType.DomainContact.value,
                DirectorySourceType.DomainProfile.value)
            request.sources = sources

            val result = request.execute() as SearchDirectoryPeopleResponse
            if (result.totalSize != null) {
                galResult.total = result.totalSize
            } else {
                galResult.total = 0
            }

            // With no people in the response, the job ends with 1 and an empty row list, with the
            // total already set.
            val peoples = result.people ?: return 1

            val convertor = PersonToContractConvertor(mDomainFactory.contactsRepository)
            // The row id counts across all people, not per person: two people with two addresses
            // and one address give ids 0, 1 and 2.
            var index = 0
            for (person in peoples) {
                val contact = convertor.toEntity(person)
                val emails = contact.emails
                if (emails.isEmpty()) continue
                val name = contact.name
                // Only the fourth component of each email entry is used as the address; an entry
                // where it is empty adds no row.
                for ((_, _, _, email) in emails) {
                    if (TextUtils.isEmpty(email)) continue
                    val galData = GalResult.GalData()
                    galData.put("_id", (index++).toString())
                    galData.put("emailAddress", email)
                    // Name and organization fields are added only when those parts carry data, so
                    // a row may lack these keys.
                    if (name.hasData()) {
                        galData.put("displayName", contact.displayName)
                        galData.put("firstName", name.firstName)
                        galData.put("lastName", name.lastName)
                        galData.put("alias", name.nickName)
                    }
                    val organization = contact.organization
                    if (organization.hasData()) {
                        galData.put("company", organization.company)
                        galData.put("title", organization.jobTitle)
                        galData.put("office", organization.officeLocation)
                    }
                    if (!TextUtils.isEmpty(contact.pictureUrl)) {
                        galData.put("photoUrl", contact.pictureUrl)
                    }
                    galResult.addGalData(galData)
                }
            }
        } catch (e: GoogleJsonResponseException) {
            if (e.statusCode == 400) {
                val message = e.message
                if (message != null) {
                    // Lowercasing makes the check case-insensitive, so any casing of
                    // "failedPrecondition" matches.
                    val loweredCase = message.lowercase(Locale.getDefault())
                    if (loweredCase.contains("failedprecondition")
                        || (loweredCase.contains("must be")
                            && loweredCase.contains("domain user"))) {
                        // Disable
                        mAccountRepository.setGALSearchCapability(account, false)
                        LogTimber.tag("GAL", account.id).i("Disabled - Directory Search [failedPrecondition] ")
                    }
                }
            }
            // The original error is rethrown in every case, whether or not the capability was
            // switched off.
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        }

        return 1
    }
}
