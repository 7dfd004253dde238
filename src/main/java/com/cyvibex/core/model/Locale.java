/*
 * Declares an empty class; LocalizedString writes java.util.Locale in full because this name
 * shadows it within the package.
 */
package com.cyvibex.core.model;

public class Locale {
}
