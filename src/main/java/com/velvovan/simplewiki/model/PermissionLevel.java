/*
 * Access levels a page restriction grants; incoming level names are parsed with valueOf, so they
 * must match these constants exactly.
 */
package com.velvovan.simplewiki.model;

public enum PermissionLevel {
    READ,
    WRITE
}
