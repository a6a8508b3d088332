package com.brivirix.hd3.api.base.protocol.namespace;

/**
 * The root of a command's element tree: a Sync or a FolderSync. Sync adapters and the folder
 * delegate take this type and look at the concrete class.
 */
public abstract class TopLevelElement {
}
