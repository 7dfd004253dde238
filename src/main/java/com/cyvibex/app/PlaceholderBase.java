/*
 * Declares an abstract class with no members, so it adds nothing.
 */
package com.cyvibex.app;

public abstract class PlaceholderBase {
}
