/*
 * Maps each account-setup screen to a help page stored as an English and a Korean URL, and picks
 * one of the two by app language. Callers name a screen constant and call getUrlWithLocale with
 * the current AppLanguage. Only AppLanguage.Korea selects the Korean URL; every other language
 * gets the English one.
 */
package com.brivirix.hd3.domain.accountsetup

import com.brivirix.hd3.domain.locale.AppLanguage

/**
 * The constructor takes the English URL first and the Korean URL second. Each constant below must
 * pass them in that order, because getUrlWithLocale tells them apart only by these two private
 * fields.
 */
enum class AccountSetupScreenType(
    private val enUrl: String,
    private val koUrl: String,
) {
    AddAccountNormal(
        "https://help.example/add-account",
        "https://help.example/ko/add-account",
    ),
    /**
     * Both arguments are the same page, so Korean callers get the same URL as everyone else for
     * this screen.
     */
    AddAccountEnterprise(
        "https://help.example/add-account-enterprise",
        "https://help.example/add-account-enterprise",
    ),
    SelectDomain("https://help.example/select-server",
        "https://help.example/ko/select-server",
        ),
    SetupExchange(
        "https://help.example/setup-exchange",
        "https://help.example/ko/setup-exchange",
        ),
    SetupIMAP(
        "https://help.example/setup-imap",
        "https://help.example/ko/setup-imap",
        ),
    SetupGoogleWorkspace(
        "https://help.example/setup-google-workspace",
        "https://help.example/ko/setup-google-workspace",
        ),
    SetupOffice365(
        "https://help.example/setup-office-365",
        "https://help.example/ko/setup-office-365",
    ),
    SetupOutlook("https://help.example/setup-outlook",
        "https://help.example/ko/setup-outlook",
    ),
    SetupFunctions(
        "https://help.example/set-apps-to-sync",
        "https://help.example/ko/set-apps-to-sync",
    ),
    AddSharedMailbox(
        "https://help.example/shared-mailbox",
        "https://help.example/ko/shared-mailbox",
    ),
    WorkspaceSignUpInRegister("https://help.example/sign-up-sign-in",
        "https://help.example/ko/sign-up-sign-in",
    ),
    WorkspaceSubscriptionExpired(
        "https://help.example/expired",
        "https://help.example/ko/expired",
    ),
    GmailAuthScopeError(
        "https://help.example/gmail-auth-scopes",
        "https://help.example/ko/gmail-auth-scopes",
    ),
    WorkspaceSubscription(
        "https://help.example/subscribe",
        "https://help.example/ko/subscribe",
    ),
    SetupYahoo(
        "https://help.example/setup-yahoo",
        "https://help.example/ko/setup-aol",
    ),
    SetupAOL(
        "https://help.example/setup-yahoo",
        "https://help.example/ko/setup-aol",
    ),
    SetupRendaVan("", ""),
    DoNotDisturb(
        "https://help.example/do-not-disturb",
        "https://help.example/ko/do-not-disturb",
    ),
    OverlayOrOneByOne(
        "https://help.example/overlay-vs-one-by-one",
        "https://help.example/ko/overlay-vs-one-by-one",
    ),
    SetupName(
        "https://help.example/set-your-profile",
        "https://help.example/ko/set-your-profile",
    );

    /**
     * Korea is the only explicit branch. Any other AppLanguage value falls to else and gets enUrl,
     * so a language needs its own branch here to get anything but the English page.
     */
    fun getUrlWithLocale(language: AppLanguage): String {
        return when (language) {
            AppLanguage.Korea -> {
                koUrl
            }
            else -> enUrl
        }
    }
}
