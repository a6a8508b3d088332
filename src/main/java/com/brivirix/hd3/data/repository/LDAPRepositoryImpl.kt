/*
 * Reads the directory servers configured per account from the LDAPServerSetting table and uses
 * LDAPManager to fetch data from them. The certificate lookup builds one LDAP URL per address and
 * server, asks for the binary userCertificate, and wraps the first DER answer in an LDAPRecipient,
 * which parses the X.509 dates and PEM-encodes the bytes. LDAPContact fills a contact from a JSON
 * array of attribute names and values. The URL-based downloads go through download, which turns
 * LDAP SDK exceptions into InvalidUriException or IOException.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.LDAPServerSetting
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.entity.EasRecipientEntity
import com.brivirix.hd3.domain.entity.LDAPContactEntity
import com.brivirix.hd3.domain.entity.LDAPServerConfigEntity
import com.brivirix.hd3.domain.exception.InvalidUriException
import com.brivirix.hd3.domain.manager.LDAPManager
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.repository.LDAPRepository
import com.brivirix.hd3.domain.status.CRLReason
import com.brivirix.hd3.domain.status.EasRecipientStatus
import com.unboundid.ldap.sdk.LDAPException
import com.unboundid.ldap.sdk.LDAPURL
import java.io.IOException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import org.json.JSONArray

/** The directory servers set for each account (LDAPServerSetting) and what is read from them. */
class LDAPRepositoryImpl(private val database: RendaVanDatabase, private val manager: LDAPManager) : LDAPRepository {
    private val queries get() = database.lDAPServerSettingQueries

    /**
     * Looks up, on the account's directory servers, the certificate (userCertificate) of each
     * address not already in [savedRecipientMap]; those found are added to the map and returned.
     */
    override fun getRecipientInfoByEmailSearch(
        accountId: Long,
        emailAddresses: List<String>?,
        savedRecipientMap: HashMap<String, EasRecipientEntity>,
    ): List<EasRecipientEntity> {
        val found = mutableListOf<EasRecipientEntity>()
        // The settings are read once and reused for every address.
        val servers = getLDAPSettings(accountId)
        for (email in emailAddresses.orEmpty()) {
            // An address already in the map, whether the caller put it there or this loop did, is
            // skipped, so a repeated address costs only one lookup.
            if (savedRecipientMap.containsKey(email)) continue
            for (server in servers) {
                // The URL carries the server's address and port, only the certificate attribute,
                // subtree scope and an equality filter on mail. A null baseDN searches from the
                // empty DN.
                val url = LDAPURL("ldap", server.serverAddress, server.serverPort, com.unboundid.ldap.sdk.DN(server.baseDN.orEmpty()),
                    arrayOf(CERTIFICATE), com.unboundid.ldap.sdk.SearchScope.SUB, com.unboundid.ldap.sdk.Filter.createEqualityFilter("mail", email))
                // When a server throws LDAPException or returns null, the search moves on to the
                // next server. Any other exception propagates out of the method.
                val der = try {
                    manager.downloadUrl(url.toString(), server, arrayOf(CERTIFICATE))
                } catch (e: LDAPException) {
                    null
                } ?: continue
                // LDAPRecipient parses the DER bytes when it is built, so bytes that are not an
                // X.509 certificate throw here and end the whole lookup.
                val recipient = LDAPRecipient(email, der, accountId)
                savedRecipientMap[email] = recipient
                found += recipient
                // The first server that answers wins, and later servers are not asked about this
                // address.
                break
            }
        }
        return found
    }

    override fun createEmptyLDAPContact(): LDAPContactEntity = LDAPContact()

    /**
     * The servers of every account.
     */
    override fun getLDAPSettings(): List<LDAPServerConfigEntity> = queries.selectAll().executeAsList().map { LDAPServerConfig(it) }

    override fun getLDAPSettings(accountId: Long): List<LDAPServerConfigEntity> =
        queries.selectByAccountKey(accountId).executeAsList().map { LDAPServerConfig(it) }

    override fun getLDAPSettingsByFlags(flags: Int): List<LDAPServerConfigEntity> =
        queries.selectByFlags(flags.toLong()).executeAsList().map { LDAPServerConfig(it) }

    /**
     * The manager receives a copy of the attribute array, not the caller's array.
     */
    override fun downloadUrl(ldapURL: String, attributesStr: Array<String>?): ByteArray? = download(ldapURL) {
        manager.downloadUrl(ldapURL, attributesStr?.map { it }?.toTypedArray())
    }

    override fun downloadUrl(ldapURL: String, config: LDAPServerConfigEntity, attributesStr: Array<String>?): ByteArray? = download(ldapURL) {
        manager.downloadUrl(ldapURL, config, attributesStr?.map { it }?.toTypedArray())
    }

    /** A URL that isn't an LDAP URL throws [InvalidUriException]; a failed read, IOException. */
    private fun download(ldapURL: String, read: () -> ByteArray?): ByteArray? {
        try {
            // Parsing serves only as a check: the parsed URL is discarded and read uses the
            // original string.
            LDAPURL(ldapURL)
        } catch (e: LDAPException) {
            // The LDAPException is not attached as a cause; only the URL appears in the message.
            throw InvalidUriException("not an LDAP URL: $ldapURL")
        }
        return try {
            read()
        } catch (e: LDAPException) {
            // Wrapping keeps the LDAPException as the cause of the IOException.
            throw IOException(e)
        }
    }

    private companion object {
        /**
         * The ;binary option asks the server for the raw DER value of the certificate.
         */
        const val CERTIFICATE = "userCertificate;binary"
    }
}

/** A directory server's settings: a row of LDAPServerSetting, or set by hand. */
class LDAPServerConfig(
    override var accountKey: Long = 0,
    override var serverId: String? = null,
    override var serverAddress: String? = null,
    override var serverPort: Int = 389,
    override var securityType: Int = 0,
    override var bindDN: String? = null,
    override var bindPassword: String? = null,
    override var baseDN: String? = null,
) : LDAPServerConfigEntity {
    /**
     * The row's Long port and security type are narrowed to Int.
     */
    constructor(row: LDAPServerSetting) : this(
        row.accountKey, row.serverId, row.serverAddress, row.serverPort.toInt(), row.securityType.toInt(), row.bindDN, row.bindPassword, row.baseDN,
    )
}

/** A recipient whose certificate a directory search found (FLAG_LDAP_SAVE), valid for the certificate's dates. */
class LDAPRecipient(email: String, der: ByteArray, override var accountKey: Long) : EasRecipientEntity {
    /**
     * Parsed in the constructor, so an invalid certificate throws before the object exists.
     * validFrom and validTo below read their dates from it.
     */
    private val x509 = CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate

    override var id: Long = -1
    override var emailAddress: String? = email
    /**
     * PEM text: the DER in Base64, broken every 64 characters with \n, between BEGIN and END
     * lines.
     */
    override var certificate: String? = "-----BEGIN CERTIFICATE-----\n" +
        Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) + "\n-----END CERTIFICATE-----\n"
    override var validFrom: Long = x509.notBefore.time
    override var validTo: Long = x509.notAfter.time
    /**
     * The time the object was built, not a time taken from the server.
     */
    override var lastUpdate: Long = System.currentTimeMillis()
    override var flags: Int = EasRecipientStatus.FLAG_LDAP_SAVE
    /**
     * Computed from the PEM text built above, so certificate must stay declared before this
     * property.
     */
    override var keyUsages: Int = EasRecipientEntity.getKeyUsageFlagFromPemData(certificate)
    override var isRevoked: Boolean = false
    override var cRLReason: CRLReason = CRLReason.NONE
    override val isIgnoreCRL: Boolean get() = false
    /**
     * Read from flags on every access, so adding FLAG_DISTRIBUTION_LIST to flags later turns it
     * on.
     */
    override val isDistributionList: Boolean get() = flags and EasRecipientStatus.FLAG_DISTRIBUTION_LIST != 0
    override var distributionList: String = ""
}

/**
 * A contact read from a directory entry: [setRawJsonData] takes the entry's attributes as
 * `[{"name": ..., "values": [...]}]` (photos base64).
 */
class LDAPContact : LDAPContactEntity {
    override var id: Long = -1
    override var accountKey: Long = 0
    override var mailBoxKey: Long = 0
    override var structureName = ContactField.StructureName()
    override var organization = ContactField.Organization()
    override var emails: MutableList<ContactField.EmailAddress> = mutableListOf()
    override var phoneNumbers: MutableList<ContactField.PhoneNumber> = mutableListOf()
    override var pictureSize: Long = 0
    override var pictureBytes: ByteArray? = null
    override var updateId: Long = 0
    override var defaultDisplayName: String? = null
    override var displayNameAttributeList: MutableList<String>? = null

    override fun setRawJsonData(dn: String?, messageId: Int, jsonArray: JSONArray?) {
        // The messageId is kept as updateId.
        updateId = messageId.toLong()
        // The DN serves as the display name until a cn or displayName attribute replaces it.
        defaultDisplayName = dn
        // A null array gives zero iterations, so the !! below only runs when the array exists.
        for (i in 0 until (jsonArray?.length() ?: 0)) {
            val attribute = jsonArray!!.getJSONObject(i)
            // Names are lower-cased, so givenName and GIVENNAME both match the cases below.
            val name = attribute.getString("name").lowercase()
            // An attribute without values is treated as empty: first becomes null and the loops
            // add nothing.
            val values = attribute.optJSONArray("values") ?: JSONArray()
            // optString gives an empty string for a missing first value, and ifEmpty turns that
            // into null.
            val first = values.optString(0).ifEmpty { null }
            when {
                // Only the first photo value is decoded. Invalid Base64 throws
                // IllegalArgumentException out of setRawJsonData.
                LDAPContactEntity.isPhotoAttribute(name) -> first?.let {
                    pictureBytes = Base64.getDecoder().decode(it)
                    pictureSize = pictureBytes!!.size.toLong()
                }
                // A later attribute overrides an earlier one, so with both cn and displayName the
                // one listed last wins. A cn without values sets the name to null and loses the
                // DN.
                name == "cn" || name == "displayname" -> defaultDisplayName = first
                name == "givenname" -> structureName.firstName = first
                name == "sn" -> structureName.lastName = first
                name == "o" || name == "company" -> organization.company = first
                name == "ou" || name == "department" -> organization.department = first
                // Every value of mail and of both phone attributes is appended to what is already
                // in the list.
                name == "mail" -> for (j in 0 until values.length()) emails += ContactField.EmailAddress(emailAddress = values.getString(j))
                name == "telephonenumber" || name == "mobile" ->
                    for (j in 0 until values.length()) phoneNumbers += ContactField.PhoneNumber(phoneNumber = values.getString(j))
            }
        }
    }
}
