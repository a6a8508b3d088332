/*
 * Looks up S/MIME certificates by KeyAlias, either as an identity certificate with a checkExpire
 * flag or as a public certificate. It also lists all stores for an account and reports support for
 * the Android KeyChain and smart cards.
 */
package com.brivirix.hd3.domain.smime;

import android.content.Context;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.model.smime.IDCertificate;
import com.brivirix.hd3.domain.model.smime.KeyAlias;
import com.brivirix.hd3.domain.model.smime.NxCertificate;

import java.util.List;

public interface SMIMEKeyStoreRepository {
    IDCertificate getIDCertificate(Context context, KeyAlias alias, boolean checkExpire);
    boolean isNeedPKCSKeyIfEncryption(KeyAlias alias);
    boolean isSupportAndroidKeyChain();
    boolean isSupportSmartCard();
    List<IDCertificate> getAllKeyStore(AccountEntity account, KeyAlias Keyalias);
    NxCertificate getPublicCertificate(KeyAlias keyAlias);
    boolean hasCertificates(boolean encrypt);
}
