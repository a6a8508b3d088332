/*
 * Enumerates three logo kinds: branding, dark branding and splash.
 */
package com.brivirix.hd3.domain.model

enum class LogoType {
    BrandingLogo,
    BrandingDarkLogo,
    SplashLogo
}
