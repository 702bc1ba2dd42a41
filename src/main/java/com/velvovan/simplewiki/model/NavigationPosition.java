/*
 * Placement choices that a Topic stores for its navigation: TOP, LEFT or NONE.
 */
package com.velvovan.simplewiki.model;

public enum NavigationPosition {
    TOP,LEFT,NONE;
}
