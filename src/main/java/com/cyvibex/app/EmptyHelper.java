/*
 * Abstract class whose only member, doNothing, has an empty body.
 */
package com.cyvibex.app;

public abstract class EmptyHelper {

    public static void doNothing() {
    }
}
