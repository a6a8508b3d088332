/*
 * Sends an alias change to the remote API, then mirrors the returned alias into the workspace
 * account's stored send-as list on the IO dispatcher. The server's reply, not the request
 * parameters, builds the new entry, whose address joins the returned local part with the domain of
 * the account's email. A missing account or any exception yields false; otherwise the list is
 * saved and true is returned.
 */
package com.brivirix.hd3.domain.interactor.interactors.rendavan

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.extension.getDomain
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.SendMailAs
import com.brivirix.hd3.domain.model.SendMailAsType
import com.brivirix.hd3.utils.IdUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateAliasesInteractor(val domainFactory: DomainFactory) :
    ResultInteractor<UpdateAliasesInteractor.Param, Boolean>() {

    private val accountRepository by lazy {
        domainFactory.accountRepository
    }

    override suspend fun doWork(params: Param): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val account = accountRepository.getWorkspaceAccountOrNull() ?: return@withContext false
                val mailService = domainFactory.nFALManager.createRendaVanApiManager(account)
                val officeAlias = mailService.updateAlias(params.id, params.name, params.alias, params.enable)
                // The id is a hash of the local part; the lookup below matches entries by the
                // server's alias id, which a changed local part keeps.
                val sendMailAsId = IdUtils.hashString64Bit(officeAlias.localPart)
                val sendMailAs = SendMailAs.Internal(sendMailAsId,
                    officeAlias.name.orEmpty(),
                    officeAlias.localPart + "@" + account.emailAddress.getDomain(),
                    SendMailAsType.RendaVan, officeAlias.id.toString(), officeAlias.enabled)

                // Replace the matching entry in place; unknown aliases are not added
                val sendMailAsList = account.sendMailAsList.toMutableList()
                // Only Internal entries can match, because the safe cast turns every other send-as
                // kind into null.
                val index = sendMailAsList.indexOfFirst { (it as? SendMailAs.Internal)?.serverId == sendMailAs.serverId }
                // Removing and then inserting at the same index keeps the entry's position; with
                // no match the list is saved unchanged.
                if (index != -1) {
                    sendMailAsList.removeAt(index)
                    sendMailAsList.add(index, sendMailAs)
                }

                accountRepository.updateSendMailAs(account.id, sendMailAsList)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Fields are passed to updateAlias in this order: id, name, alias, enable.
     */
    data class Param(val id: Long, val name: String, val alias: String, val enable: Boolean)
}
