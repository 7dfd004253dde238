/*
 * Declares a class with no members, fields or methods at all.
 */
package com.cyvibex.app;

public class SearchSettingsActivity {
}
