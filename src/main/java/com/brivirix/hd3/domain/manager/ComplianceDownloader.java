package com.brivirix.hd3.domain.manager;

import com.brivirix.hd3.domain.exception.CertificatePinningException;
import com.brivirix.hd3.domain.restriction.AppConfigId;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * MDM compliance interface for downloading compliance config files.
 */
public interface ComplianceDownloader {

    /**
     * Get compliance config url.
     */
    String getConfigUrl(@NotNull String host) throws IOException;

    /**
     * Get compliance config (AppConfig) list.
     */
    List<AppConfigId> getAppConfigList(String host, @NotNull String otherConfigUrl);

    /**
     * Download compliance config file.
     */
    boolean download(AppConfigId appConfig, String config, @NotNull String url) throws CertificatePinningException;
}
