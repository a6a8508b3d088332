package com.brivirix.hd3.domain.model.fulllupdater

/**
 * The settings a full message updater is created with (DomainFactory.createFullMessageUpdater);
 * no caller sets or reads one yet.
 */
class UpdaterConfigure
