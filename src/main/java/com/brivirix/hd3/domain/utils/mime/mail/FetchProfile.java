/*
 * An ordered list of things to fetch, holding Item constants and any other Fetchable values,
 * duplicates allowed.
 */
package com.brivirix.hd3.domain.utils.mime.mail;

import java.util.ArrayList;

/**
 * What Folder.fetch loads: whole items (flags, MIME structure, body) and single parts.
 */
public class FetchProfile extends ArrayList<Fetchable> {
    public enum Item implements Fetchable {
        FLAGS,
        STRUCTURE,
        BODY
    }
}
