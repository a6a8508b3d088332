/*
 * Plain record of one EWS folder's settings and sync status, with public mutable fields and no
 * behavior of its own.
 */
package com.brivirix.hd3.domain.model;

public class EWSFolderItem {
    public long id;
    public String name;
    public String emailAddress;
    public boolean enabled;
    public String serverId;
    public int color;
    public int flag;
    public int shareFlags;
    public String syncResult;
    public String syncErrorDetails;
    public int accessLevel;
    public String sharerName;
}
