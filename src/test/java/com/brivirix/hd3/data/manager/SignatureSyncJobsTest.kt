/*
 * Each test builds its own replacement server, closed when its use block ends, and takes the
 * domain factory that replacement provides, so all of its work goes through that factory. The
 * vendor test adds a signature on the platform, syncs it in, deletes it and syncs again. The Gmail
 * test refreshes the send-as signatures and maps the one found back to the account.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.interactor.interactors.SignatureSyncInteractor
import com.brivirix.hd3.domain.model.signature.SignatureContentData
import com.brivirix.hd3.domain.model.virtual.SignatureFlags
import com.rework.replacement.VendorReplacement
import com.rework.replacement.google.GoogleReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The signatures kept on servers, synced from domainFactory as the program syncs them: the
 * vendor platform's (SignatureSyncInteractor) against the vendor replacement, and the Gmail
 * send-as ones against the Google replacement.
 */
@RunWith(RobolectricTestRunner::class)
class SignatureSyncJobsTest {

    @Test
    fun aSignatureAddedOnThePlatformIsSyncedAndBecomesTheAccountsDefault() = VendorReplacement().use { vendor ->
        val factory = vendor.factory
        val sync = factory.signatureSyncManager
        // The server id returned here is what the synced local signature must carry as
        // signatureServerId.
        val id = sync.addItem("Office", SignatureContentData("<p>Owner, Workspace</p>"))!!
        assertTrue(sync.changeDefaultSignature(id, true))

        // Running the interactor pulls the platform's signatures into the repository and sets the
        // account's newSignatureKey to the local id of the default one.
        SignatureSyncInteractor(factory).doWork(SignatureSyncInteractor.Param(vendor.account, true))
        val synced = factory.signatureRepository.getSignatures().single()
        assertEquals(listOf("Office", "<p>Owner, Workspace</p>", id), listOf(synced.signatureTitle, synced.signatureData, synced.signatureServerId))
        assertEquals(synced.id, factory.accountRepository.getAccount(vendor.account.id)!!.newSignatureKey)

        // deleted on the platform, it goes at the next sync; a local one stays
        factory.signatureRepository.getOrCreateDefaultSignature("Sent from my desk")
        assertTrue(sync.deleteItem(id))
        // After syncItems only the local one is left, flagged FLAGS_PRE_DEFINED; the copy deleted
        // on the platform is gone.
        assertTrue(sync.syncItems())
        assertEquals(listOf(SignatureFlags.FLAGS_PRE_DEFINED), factory.signatureRepository.getSignatures().map { it.flags })
    }

    @Test
    fun theGmailSendAsSignatureIsReadIntoTheAccountsSignatures() = GoogleReplacement().use { google ->
        val factory = google.factory
        // refreshAll reads the send-as signatures from the replacement; exactly one comes back for
        // the account, and its uid maps back to the account's address.
        assertTrue(factory.gmailSignatureSyncManager.refreshAll())
        val signature = factory.signatureRepository.retrieveGmailSignature(google.account).single()
        assertEquals(google.email, factory.signatureRepository.getGmailByUid(signature.uid!!))
        // Refreshing that single signature on its own also succeeds.
        assertTrue(factory.gmailSignatureSyncManager.refreshItem(signature))
    }
}
