/*
 * Pulls contact groups from the People API page by page, starting from the account's stored
 * category sync key. Each group becomes a GoogleContactGroup with its type, names and deleted
 * flag. Paging follows nextPageToken until it is empty or a page has no groups. Along the way, the
 * account's key is overwritten with each page's sync token. After the loop, the account repository
 * saves that key and the category repository receives all collected groups in one call, so this
 * job persists nothing if a request throws midway.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils
import com.google.common.collect.Lists
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.GoogleContactGroup
import com.brivirix.hd3.domain.model.GroupType
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

class GmailJobContactGroup(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val categoryRepo = factory.categoryRepository

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createPeople(account)
        var pageToken: String? = null
        val pageSize = 20

        // Sync key 기반으로 Category 정보를 업데이트한다.
        val syncKey: String? = account.categorySyncKey
        val contactGroups = Lists.newArrayList<GoogleContactGroup>()
        var nextSyncToken: String? = null

        while (true) {
            val request = service.contactGroups().list()
            request.pageSize = pageSize
            // Every page sends the key read before the loop. Keys picked up during paging are only
            // saved for the next run.
            request.syncToken = syncKey
            request.pageToken = pageToken

            // A null page ends the loop and keeps the key. An empty page also ends it, but takes
            // its sync token first if one came.
            val response = request.execute() ?: break
            val receiveContactGroups = response.contactGroups
            if (receiveContactGroups == null || receiveContactGroups.isEmpty()) {
                if (!TextUtils.isEmpty(response.nextSyncToken)) {
                    account.categorySyncKey = response.nextSyncToken
                }
                break
            }

            for (contact in receiveContactGroups) {
                val resourceName = contact.resourceName
                val etag = contact.etag
                var name = contact.name
                val formattedName = contact.formattedName
                val groupType = contact.groupType
                var type = GroupType.UserGroup
                val metadata = contact.metadata
                // Missing metadata or a missing deleted flag counts as not deleted.
                val deleted = metadata != null && metadata.deleted != null && metadata.deleted!!

                if (!TextUtils.isEmpty(groupType)) {
                    // Only a groupType equal to SYSTEM_CONTACT_GROUP, ignoring case, makes a
                    // system group. Any other or empty value stays a user group.
                    if (groupType.equals("SYSTEM_CONTACT_GROUP", true)) {
                        type = GroupType.SystemGroup
                    }
                }

                // Non-empty family/coworkers/friends system groups are treated as user groups
                if (type == GroupType.SystemGroup) {
                    // resourceName is asserted non-null here, so a system group without one
                    // throws. Example: contactGroups/friends with memberCount 3 becomes a user
                    // group named by its formattedName. With memberCount 0 or null it stays a
                    // system group with its plain name.
                    if (isSupportSystemGroup(resourceName!!, contact.memberCount)) {
                        type = GroupType.UserGroup
                        name = formattedName
                    }
                }

                val contactGroup = GoogleContactGroup(etag, type, resourceName, name, formattedName, null, deleted)
                contactGroups.add(contactGroup)
            }

            val token = response.nextPageToken
            pageToken = token
            nextSyncToken = response.nextSyncToken
            // The key follows this page's nextSyncToken even when that is null. A later page that
            // ends the loop without a token therefore leaves the key null in memory and then in
            // the database.
            account.categorySyncKey = nextSyncToken

            // An empty page token ends paging. The groups from this page are already collected.
            if (TextUtils.isEmpty(token)) {
                break
            }
        }

        // save syncKey to DB.
        mAccountRepository
            .updateCategorySyncKey(account, account.categorySyncKey)

        categoryRepo.createOrUpdateContactGroupFromGmail(account, contactGroups)

        return 0
    }

    private fun isSupportSystemGroup(resourceName: String, totalLength: Int?): Boolean {
        // A null or zero member count keeps the group a system group, whatever its name.
        if (totalLength == null || totalLength == 0) {
            return false
        }
        // Only family, coworkers and friends qualify, matched on the full resource name ignoring
        // case.
        if (resourceName.equals("contactGroups/family", true)
            || resourceName.equals("contactGroups/coworkers", true)
            || resourceName.equals("contactGroups/friends", true)) {
            return true
        }
        return false
    }
}
