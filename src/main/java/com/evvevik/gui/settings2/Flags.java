/*
 * Holds one global switch, false until some code assigns it.
 */
package com.evvevik.gui.settings2;

public final class Flags {

    public static boolean enabled = false;

}
