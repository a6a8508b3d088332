/*
 * Creates an alias on the server for the workspace account, then appends a matching entry to the
 * account's stored send-as list. The server's reply supplies the local part, display name, enabled
 * flag and id. The address domain comes from the account's own address. Returns false when there
 * is no workspace account or when an exception is caught.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.extension.getDomain
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.SendMailAs
import com.brivirix.hd3.domain.model.SendMailAsType
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.utils.IdUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateAliasesInteractor(val domainFactory: DomainFactory) : ResultInteractor<CreateAliasesInteractor.Param, Boolean>() {
    private val accountRepository: AccountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: Param): Boolean = withContext(Dispatchers.IO) {
        try {
            val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
            val manager = domainFactory.nFALManager.createRendaVanApiManager(account)
            val list = account.sendMailAsList.toMutableList()
            val mail = manager.createAlias(params.name, params.alias, params.enable)
            // The local id is a hash of the server's local part, not the server's numeric id,
            // which is kept separately as internalId.
            val virtualId = IdUtils.hashString64Bit(mail.localPart)
            // A null display name from the server is stored as an empty string.
            val name = mail.name ?: ""
            // The server returns only a local part, so the domain is taken from the account's
            // address.
            val emailAddress = mail.localPart + "@" + account.emailAddress.getDomain()
            val enableStatus = mail.enabled
            val internalId = mail.id.toString()
            val type = SendMailAsType.RendaVan
            list.add(SendMailAs.Internal(virtualId, name, emailAddress, type, internalId, enableStatus))
            // The whole list, holding the existing entries plus the new one, replaces the stored
            // list for this account.
            accountRepository.updateSendMailAs(account.id, list)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    data class Param(
        val name: String,
        val alias: String,
        val enable: Boolean
    )
}
