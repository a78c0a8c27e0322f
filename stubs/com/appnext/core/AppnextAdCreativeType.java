// Stand-in for Appnext's AppnextAdCreativeType, which can't be had here: the Appnext SDK is not on
// any registry reachable from this machine.
package com.appnext.core;

/** The kind of a loaded ad; the stand-ins only load static ones. */
public enum AppnextAdCreativeType {
    STATIC
}
