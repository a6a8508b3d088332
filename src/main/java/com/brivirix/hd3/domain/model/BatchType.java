/*
 * Lists four batch operation kinds: insert, update, partial update and delete.
 */
package com.brivirix.hd3.domain.model;

/**
 * BatchType.
 */
public enum BatchType {
    Insert,
    Update,
    PartialUpdate,
    Delete
}
