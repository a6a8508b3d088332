/*
 * Declares what a converter supplies for one Sync: its class, four kinds of server commands, four
 * kinds of responses, and build, which assembles them. AbstractEasSyncData leaves out each group
 * whose arrays are all null.
 */
package com.brivirix.hd3.api.ews.converter.toeas;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SoftDeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;

import java.io.IOException;

/**
 * The results of one EWS sync round of a class, as the parts of an ActiveSync Sync: the server's
 * commands and its responses to what the client sent (null when there are none of a kind).
 */
public interface IEwsToEasSyncData {
    /**
     * getSyncElement reads this to set the collection's class.
     */
    ClassElement getSyncClass();

    AddElement[] getCommandAdds();

    DeleteElement[] getCommandDeletes();

    SoftDeleteElement[] getCommandSoftDeletes();

    ChangeElement[] getCommandChanges();

    AddElement[] getResponseAdds();

    DeleteElement[] getResponseDeletes();

    SoftDeleteElement[] getResponseSoftDeletes();

    ChangeElement[] getResponseUpdates();

    SyncElement build() throws IOException;
}
