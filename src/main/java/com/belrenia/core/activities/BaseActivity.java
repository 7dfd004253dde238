/*
 * Empty abstract class with no members, so subclasses gain nothing from it.
 */
package com.belrenia.core.activities;

public abstract class BaseActivity {
}
